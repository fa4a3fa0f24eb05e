/*
 * Stand-in for the friends in the Facebook graph: the signed-in user's friends, read from
 * stubs/facebook-friends.txt (relative to the working directory) on each use. A line is
 * id|name|plays; a missing file is a user with no friends.
 */
package com.facebook;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class FacebookFriends {
    static final String FILE = "stubs/facebook-friends.txt";

    public final String id;
    public final String name;
    private final boolean plays;

    private FacebookFriends(String[] f) {
        id = f[0].trim();
        name = f[1].trim();
        plays = f[2].trim().equals("yes");
    }

    /** The friends on an edge: friends (those who play), invitable_friends (the others) or taggable_friends (all). */
    public static List<FacebookFriends> on(String edge) {
        List<FacebookFriends> friends = new ArrayList<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(FILE), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return friends;
        }
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            FacebookFriends friend = new FacebookFriends(line.split("\\|"));
            if (edge.equals("taggable_friends") || friend.plays == edge.equals("friends")) {
                friends.add(friend);
            }
        }
        return friends;
    }
}
