package nl.telvevel.ibabsandroid.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test data for the server stand-in: its seed (stubs/server/seed.json) changed by a test, written
 * with the document contents it names to a temporary folder; the stand-in reads it when the
 * "standin.seed" property names it.
 */
final class SeedVariant {

    private SeedVariant() {
    }

    static JsonObject base() throws IOException {
        // The path is relative to the working directory, so the tests run from the project root.
        File base = new File("stubs/server/seed.json");
        return JsonParser.parseString(new String(Files.readAllBytes(base.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Writes the seed and points the stand-in at it. */
    static void use(JsonObject seed) throws IOException {
        // Each call gets a new temporary folder. Nothing here deletes it.
        File dir = Files.createTempDirectory("seed").toFile();
        // Every seed document needs a "content" name. That file is copied from stubs/server once,
        // even when several documents name it.
        for (JsonElement d : seed.getAsJsonArray("documents")) {
            String content = d.getAsJsonObject().get("content").getAsString();
            File copy = new File(dir, content);
            if (!copy.exists()) {
                Files.copy(new File("stubs/server", content).toPath(), copy.toPath());
            }
        }
        File file = new File(dir, "seed.json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The property stays set until clear() is called.
        System.setProperty("standin.seed", file.getPath());
    }

    static void clear() {
        System.clearProperty("standin.seed");
    }
}
