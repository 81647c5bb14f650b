/*
 * Holds one selectable entry: a code, a title, a subtitle built from house and floor names, a
 * house number and a selected flag.
 */
package com.pk.atouch;

public class SimpleElement{

    String title;
    String subtitle;
    String house_name;
    String floor_name;
    String house_number;
    int code;

    boolean selected = false;

    public SimpleElement(int code, String title, String subtitle, String house_name, String floor_name){
        this.title = title;
        this.subtitle = subtitle;
        this.house_name = house_name;
        this.floor_name = floor_name;
        this.code = code;
        // Starts empty until setHouseNumber is called.
        this.house_number = "";
    }

    public int getCode(){
        return code;
    }
    public String getTitle(){
        return title;
    }

    public String getSubtitle(){
        return subtitle;
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * house_name must not be null; house "Home" with floor "Floor 1" gives "Home - Floor 1", an
     * empty house gives "Floor 1". The floor is not stored.
     */
    public void setSubTitleFloor(String floor_name){
        String subtitle = "";
        if(!house_name.equals("")){
            subtitle = house_name+" - ";
        }
        subtitle = subtitle + floor_name;

        this.subtitle = subtitle;
    }

    /**
     * floor_name must not be null; an empty floor leaves the house name alone as subtitle.
     */
    public void setSubTitleHouse(String house_name){
        String subtitle = house_name;
        if(!floor_name.equals("")){
            subtitle = subtitle+" - "+floor_name;
        }

        this.subtitle = subtitle;
    }

    /**
     * Always joins both with " - ", even if one is empty.
     */
    public void setSubTitleHouseFloor(String house, String floor){
        subtitle = house+" - "+floor;
    }

    public void setSelectedValue(boolean sel){
        this.selected = sel;
    }

    public boolean isSelected(){
        return selected;
    }

    public void setHouseNumber(String number){
        this.house_number = number;
    }
    public String getHouseNumber(){
        return house_number;
    }
}
