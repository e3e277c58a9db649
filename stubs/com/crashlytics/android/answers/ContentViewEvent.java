/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), a host service that no
 * registry here serves: only the members this project calls.
 */
package com.crashlytics.android.answers;

/**
 * A "content viewed" analytics event.
 */
public class ContentViewEvent {

    String contentName;
    String contentType;
    String contentId;

    public ContentViewEvent putContentName(String name) {
        contentName = name;
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        contentType = type;
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        contentId = id;
        return this;
    }
}
