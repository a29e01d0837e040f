package com.galridex.reader.utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of contents of a course (its CourseTocParent groups), kept in memory under the course
 * id by the screen that lists them, for the item screens it opens; null until one is kept.
 */
public class CourseItemStore {
    private static final Map<String, CourseItemStore> stores = new HashMap<>();
    private List items;

    public static synchronized CourseItemStore forCourse(String courseId) {
        CourseItemStore store = stores.get(courseId);
        if (store == null) {
            store = new CourseItemStore();
            stores.put(courseId, store);
        }
        return store;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
