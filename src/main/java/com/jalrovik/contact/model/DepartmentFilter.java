/*
 * Immutable bundle of a chosen department, whether to include its children, whether to show empty
 * ones, and a department list stored as passed.
 */
package com.jalrovik.contact.model;

import java.util.List;

public class DepartmentFilter {
    public final Department department;
    public final boolean includeChildren;
    public final boolean showEmpty;
    public final List<Department> departments;

    public DepartmentFilter(Department dept, boolean includeChildren, boolean showEmpty, List<Department> departments) {
        this.department = dept;
        this.includeChildren = includeChildren;
        this.showEmpty = showEmpty;
        this.departments = departments;
    }
}
