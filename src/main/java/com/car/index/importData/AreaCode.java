/*
 * Carries one car_only.area_code row as plain fields (its id, its parent's id and its area name),
 * each with a setter and a getter.
 */
package com.car.index.importData;

/**
 * One row of car_only.area_code.
 */
public class AreaCode {
    private long id;
    /**
     * Boxed, so getParentId returns null until setParentId is called; the setter takes a primitive
     * and cannot set it back to null.
     */
    private Long parentId;
    private String areaName;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }
}
