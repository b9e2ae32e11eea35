/*
 * Static registry that lazily creates one repository per kind of cached data (user, room, group,
 * subject, official) and hands out the same instance on later calls until clear is called. Each
 * typed getter passes a fixed key string and casts the result to the class newRepository builds
 * for that key.
 */
package com.zennono.hula.core.cache;

import java.util.HashMap;
import java.util.Map;

public class Cache {

    private static final String USER = "user";
    private static final String ROOM = "room";
    private static final String GROUP = "group";
    private static final String SUBJECT = "subject";
    private static final String OFFICIAL = "official";
    /**
     * Shared by all callers; the key string is also passed to the repository constructor, where
     * UserRepository and RoomRepository use it as the prefix of their disk keys.
     */
    private static final Map<String, BaseRepository> sRepositorys = new HashMap<>();

    /**
     * Returns null for any string other than the five constants.
     */
    private static BaseRepository newRepository(String type) {
        switch (type) {
            case USER:
                return new UserRepository(type);

            case ROOM:
                return new RoomRepository(type);

            case GROUP:
                return new GroupRepository(type);

            case SUBJECT:
                return new SubjectRepository(type);

            case OFFICIAL:
                return new OfficialRepository(type);
            default:
                return null;
        }
    }

    /**
     * Only the private constants reach this method, so each getter's cast matches the class built
     * for its key.
     */
    private static BaseRepository getRepository(String type) {
        if (!sRepositorys.containsKey(type)) {
            sRepositorys.put(type, newRepository(type));
        }
        return sRepositorys.get(type);
    }

    public static UserRepository getUserRepository() {
        return (UserRepository) getRepository(USER);
    }

    public static RoomRepository getRoomRepository() {
        return (RoomRepository) getRepository(ROOM);
    }

    public static GroupRepository getGroupRepository() {
        return (GroupRepository) getRepository(GROUP);
    }

    public static SubjectRepository getSubjectRepository() {
        return (SubjectRepository) getRepository(SUBJECT);
    }

    public static OfficialRepository getOfficialRepository() {
        return (OfficialRepository) getRepository(OFFICIAL);
    }

    /**
     * Drops every instance; the next getter builds a fresh one, so a new UserRepository starts
     * with an empty memory cache while disk and database data stay as they were.
     */
    public static void clear() {
        sRepositorys.clear();
    }
}
