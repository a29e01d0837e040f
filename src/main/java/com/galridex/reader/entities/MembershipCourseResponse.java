package com.galridex.reader.entities;

import com.google.gson.JsonArray;

/** The courses the user's membership gives (memberships/courses): data is empty without one. */
public class MembershipCourseResponse {
    private JsonArray data = new JsonArray();

    public JsonArray getData() { return data; }
}
