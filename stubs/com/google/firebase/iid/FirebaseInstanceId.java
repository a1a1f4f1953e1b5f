// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (no push here): the token is made up
// once and kept in the file "firebase-iid-token" of java.io.tmpdir (the app's cache folder on Android).
package com.google.firebase.iid;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            File file = new File(System.getProperty("java.io.tmpdir"), "firebase-iid-token");
            try {
                if (file.exists()) {
                    token = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                } else {
                    token = "stand-in-" + UUID.randomUUID();
                    Files.write(file.toPath(), token.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                token = "stand-in-" + UUID.randomUUID();
            }
        }
        return token;
    }
}
