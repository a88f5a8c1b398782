/*
 * Fetches PNG overlay tiles from its own four hosts under its own default version, reusing the
 * parent's scale, level and tile-bound logic unchanged.
 */
package calnovan.view;

public class NaverOverlay extends NaverMap {

	/**
	 * The parent constructor runs first and sets its version; this constructor then overwrites it
	 * with this value.
	 */
	private static final String VERSION = "1.57";
	private static final String IMAGE_TYPE = ".png";
	
	private static final String[] SERVERS = {
		"satimg1.map.naver.net/overlay/",
		"satimg2.map.naver.net/overlay/",
		"satimg3.map.naver.net/overlay/",
		"satimg4.map.naver.net/overlay/"
		};

	public NaverOverlay() {
		this.version = VERSION; // default version.
	}
	
	/**
	 * Repeats the parent's builder because the parent reads its own private SERVERS and
	 * IMAGE_TYPE, which these same-named fields cannot replace.
	 */
	@Override
	public String getImageURL(int col, int row) {
		int idx = col, idy = row;
		StringBuilder sb = new StringBuilder(100);
		int svrId = ( idx + idy ) % 4;
		svrId = (svrId < 0) ? 0 : svrId;
		sb.append("http://").append(SERVERS[svrId]);
		sb.append(version).append("/");

		int lowX = (int) Math.floor(idx / DIR_LOW_COUNT);
		int lowY = (int) Math.floor(idy / DIR_LOW_COUNT);

		int highX = (int) Math.floor(lowX / DIR_HIGH_COUNT);
		int highY = (int) Math.floor(lowY / DIR_HIGH_COUNT);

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
