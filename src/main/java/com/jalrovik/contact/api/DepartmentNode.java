/*
 * Abstract node of the department tree, carrying an identifier, a name, a level and child nodes of
 * the same type; typeAdapter supplies Gson's conversion for it.
 */
package com.jalrovik.contact.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

public abstract class DepartmentNode {
  public static TypeAdapter<DepartmentNode> typeAdapter(Gson gson) {
    return new PagedDepartmentImpl.PagedDepartmentTypeAdapter(gson);
  }

  public abstract String getId();

  public abstract String getName();

  public abstract int getLevel();

  public abstract List<DepartmentNode> getChildren();
}
