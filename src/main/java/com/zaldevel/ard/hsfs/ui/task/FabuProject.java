/*
 * Wraps either a section header string or an item object for the sectioned type list.
 */
package com.zaldevel.ard.hsfs.ui.task;

import com.chad.library.adapter.base.entity.SectionEntity;

public class FabuProject<T> extends SectionEntity {

    public FabuProject(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public FabuProject(Object t) {
        super(t);
    }
}
