/*
 * Empty package-private class with no members and no behavior.
 */
package com.bralelor.camera.library.connection;

class Placeholder {
}
