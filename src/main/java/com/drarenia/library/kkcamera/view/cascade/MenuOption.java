package com.drarenia.library.kkcamera.view.cascade;

/**
 * One row of the cascade menu: the shown name and the camera option value.
 */
public class MenuOption {
    private final String name;
    private final String value;

    public MenuOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
