package com.lanvaria.Items;

/**
 * An entry of a filter spinner: a center, discipline, instructor or room.
 */
public class ItemFilters {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
