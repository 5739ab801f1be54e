/*
 * Immutable department tree node with a required id and name, an int order exposed through
 * getLevel, and an optional list of child nodes. Equality, hashing and text use all four fields,
 * and the child list is compared through its own equals, node by node.
 */
package com.jalrovik.contact.api;

import java.util.List;

abstract class PagedDepartment extends DepartmentNode {
    
    private final String id;
    
    private final String name;
    
    private final int order;

    private final List<DepartmentNode> childs;

    PagedDepartment(
            String id,
            String name,
            int order,
            List<DepartmentNode> childs) {
        // id and name must be non-null; a parsed node whose JSON lacks either member fails here
        // with NullPointerException.
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        this.order = order;
        // childs may be null; equals and hashCode keep that apart from an empty list (hash 0
        // against 1, and never equal).
        this.childs = childs;
    }
    
    @Override
    public String getId() {
        return id;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public int getLevel() {
        return order;
    }
    
    @Override
    public List<DepartmentNode> getChildren() {
        return childs;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DepartmentNode) {
            DepartmentNode that = (DepartmentNode) o;
            // Compares field by field through the getters of any DepartmentNode, so this node
            // equals another implementation with the same id, name, level and children.
            return (this.id.equals(that.getId()))
                    && (this.name.equals(that.getName()))
                    && (this.order == that.getLevel())
                    && (this.childs == null
                    ? that.getChildren() == null
                    : this.childs.equals(that.getChildren()));
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= order;
        h *= 1000003;
        h ^= (childs == null) ? 0 : childs.hashCode();
        return h;
    }
    
    @Override
    public String toString() {
        return "PagedDepartment{"
                + "id=" + id + ", "
                + "name=" + name + ", "
                + "order=" + order + ", "
                + "childs=" + childs
                + "}";
    }
}
