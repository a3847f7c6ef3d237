/*
 * Stand-in: the news server behind the home screen's news card (NewsUtils.refresh), which can't be
 * had here. GET news/latest answers one article as NewsBean JSON; the article's page
 * (news/article) and its icon and poster (news/image.png) come from this server too. The app reads
 * its address from the system property "news.base_url" (set it to url()).
 */
package com.alsatec.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class NewsStubServer extends StubServer {

    /** The article served; tests may change it before the app asks. */
    public volatile String contentId = "1";
    public volatile String title = "Keep your photos private";
    public volatile String summary = "Five simple habits that keep the photos on your phone away from curious eyes.";

    public NewsStubServer() throws IOException {
        route("/news/latest", "application/json; charset=utf-8", (path, query, body) -> latest());
        route("/news/article", "text/html; charset=utf-8", (path, query, body) -> ("<html><body><h1>" + title
                + "</h1><p>" + summary + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        route("/news/image.png", "image/png", (path, query, body) -> image());
    }

    private byte[] latest() {
        String base = url() + "news/";
        String json = "{\"contentId\":\"" + contentId + "\",\"title\":\"" + title + "\",\"summary\":\"" + summary
                + "\",\"iconUrl\":\"" + base + "image.png\",\"posterUrl\":\"" + base + "image.png\",\"webUrl\":\""
                + base + "article\",\"contentType\":6,\"upCount\":12,\"downCount\":1,\"shareCount\":3}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] image() throws IOException {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x49, 0x49, 0xB2));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Starts a news server on its own, printing its url, until the process is stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println(new NewsStubServer().start().url());
    }
}
