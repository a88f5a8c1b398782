/*
 * Builds tile image URLs for a bicycle map tile set at a fixed version.
 */
package calnovan.view;

/**
 * naver bicycle tile
 */
public class NaverBicycle extends NaverMap {

    private static final String VERSION = "1.29";

    private static final String IMAGE_TYPE = ".png";

    private static final String[] SERVERS = { "img1.map.naver.net/bicycle/image/", "img2.map.naver.net/bicycle/image/",
            "img3.map.naver.net/bicycle/image/", "img4.map.naver.net/bicycle/image/" };

    public NaverBicycle() {
        version = VERSION;
    }

    public String getImageURL(int col, int row) {
        int idx = (col);
        int idy = (row);
        StringBuilder sb = new StringBuilder(100);
        // Tiles are spread over four servers by (col + row) % 4; a negative remainder from
        // negative indices falls back to server 0.
        int svrId = (idx + idy) % 4;
        svrId = svrId < 0 ? 0 : svrId;
        sb.append("http://").append(SERVERS[svrId]);
        sb.append(version).append("/");
        // The integer division already truncates before Math.floor. For col 2000 and row 1000,
        // lowX is 31, lowY is 15, highX is 1, highY is 0, and the server index is 3000 % 4 = 0.
        int lowX = (int) Math.floor(idx / 64);
        int lowY = (int) Math.floor(idy / 64);
        int highX = (int) Math.floor(lowX / 16);
        int highY = (int) Math.floor(lowY / 16);
        // The path is version/level/highX-highY/lowX-lowY/col-row, followed by the image
        // extension, and each index is formatted with a five-digit pattern.
        sb.append(format(mapLevel, "00")).append("/");
        sb.append(format(highX, "00000")).append("-");
        sb.append(format(highY, "00000")).append("/");
        sb.append(format(lowX, "00000")).append("-");
        sb.append(format(lowY, "00000")).append("/");
        sb.append(format(idx, "00000")).append("-");
        sb.append(format(idy, "00000"));
        sb.append(IMAGE_TYPE);
        return sb.toString();
    }
}
