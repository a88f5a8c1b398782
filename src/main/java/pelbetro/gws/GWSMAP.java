/*
 * An applet map subclass that reads the "landinfourl" parameter during setup and, when asked for
 * the "GWLandInfoTool" mode, installs that tool with the URL or reports an error if the URL is
 * missing.
 */
package pelbetro.gws;

import calnovan.ria.GMXMAP;
import calnovan.utils.IOUtil;

public class GWSMAP extends GMXMAP {
	private static final long serialVersionUID = -6592479990778654498L;
	private String url;
	
	protected void setInitParams() {
		super.setInitParams();
		try {
			url = this.getParameter("landinfourl");
		} catch(Exception e) {
			showError(IOUtil.getStackTrace(e));
		}
	}
	/**
	 * Other mode names install nothing but still request focus.
	 */
	public void setCustomMapTool(String mode){
		if(mode.equalsIgnoreCase("GWLandInfoTool")){
			if(url != null){
				setCursor("GWLandInfoTool");
				mapPane.getMapViewPane().getMapView().setMapTool(new GWLandInfoTool(mapPane.getMapViewPane(), url));
			}else{
				showError("GWLandInfo URL is null.");
			}
		}
		requestFocus();
	}
}
