package com.galridex.reader.models;

import java.util.ArrayList;

/** The users this user has blocked, as the blocked-users request returns them. */
public class BlockedUsersList extends ArrayList<BlockedUser> {
}
