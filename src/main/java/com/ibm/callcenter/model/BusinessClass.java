/*
 * Holds one business-line row, with a Long id, a name and an isDefault marker, through plain
 * accessors and no logic.
 */
package com.ibm.callcenter.model;

import java.io.Serializable;

/**
 * businessclass (table): a business line
 */
public class BusinessClass implements Serializable {
    private Long id;

    private String name;

    /**
     * Boxed, so it may be null, and unboxing a null into an int throws.
     */
    private Integer isDefault;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }
}
