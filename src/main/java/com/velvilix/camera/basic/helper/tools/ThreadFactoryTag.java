/*
 * Empty class with no fields or methods, used as a parameter type of ExecutorThreadFactory's
 * constructor.
 */
package com.velvilix.camera.basic.helper.tools;

class ThreadFactoryTag {

}
