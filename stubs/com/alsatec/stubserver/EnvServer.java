/*
 * Stand-in for the install and environment server (AppInstallManager's base URL, setting
 * "earnapp.base_url"): GET /api/1/check/list answers the check list from env_check_list.json
 * beside this file; POST /api/1/check/app-env and POST /api/1/install/realtime/update are kept
 * (in `received`) and answered SUCCESS.
 */
package com.alsatec.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EnvServer extends StubServer {

    /** The check list, relative to the project directory. */
    public static final File CHECK_LIST = new File("stubs/com/alsatec/stubserver/env_check_list.json");

    private static final byte[] SUCCESS =
            "{\"status\":\"SUCCESS\",\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);

    public EnvServer() throws IOException {
        this(CHECK_LIST);
    }

    public EnvServer(final File checkList) throws IOException {
        route("/api/1/", "application/json", (path, query, body) -> {
            switch (path) {
                case "check/list":
                    return Files.readAllBytes(checkList.toPath());
                case "check/app-env":
                case "install/realtime/update":
                    return SUCCESS;
                default:
                    throw new IOException("no such path: " + path);
            }
        });
    }
}
