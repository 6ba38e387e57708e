/*
 * Plain name, description and price holder for one service row; the price is text, so it is shown
 * as received and needs parsing for any sum.
 */
package com.lanvaria.Items;

/**
 * A service of the establishment, as the services list shows it.
 */
public class ItemServices {

    private String name;
    private String description;
    private String price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
