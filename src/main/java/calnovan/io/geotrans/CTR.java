package calnovan.io.geotrans;

/**
 * <b>calnovan.io.geotrans.CTR</b>
 *
 * 한국측지계 Bessel과 GRS80 지구중심좌표 간의 7-변수변환을 위한 java class
 */
public class CTR {
    /**
     * These initial values are always overwritten by the constructor's setParam call.
     */
    double tx = 145.907, ty = -505.034, tz = -685.756;
    double tomega = 1.162, tphi = -2.347, tkappa = -1.592;
    double ts = -6.342;

    /**
     * atan(1) is pi/4, so this is pi/180, the degree-to-radian factor. Field initializers run
     * before the constructor body, so setParam sees it already set.
     */
    private double degrad = Math.atan(1.0) / 45.0;

    public CTR() {
        setParam( 115.80, -474.99, -674.11,   /* Tx, Ty, Tz (meters)         */
                    1.16, -2.31, -1.63,   /* Rotation (seconds) */
                    -6.43);                      /* Scale (ppm)                 */
    }

    public void setParam(double dx, double dy, double dz,
            double omega, double phi, double kappa, double ds) {
        tx = dx;
        ty = dy;
        tz = dz;
        // Rotations are given in arc seconds. For example, 1.16 becomes 1.16 / 3600 * pi/180,
        // about 5.62e-6 radians.
        tomega = (omega / 3600.0) * degrad;
        tphi = (phi / 3600.0) * degrad;
        tkappa = (kappa / 3600.0) * degrad;
        // Scale is given in parts per million: -6.43 becomes -6.43e-6.
        ts = ds * 1.0e-6;
    }

    /**
     * WCTR(WGS84 or GRS80 Earth Centered coord) to CTR(KOREAN Bessel Earth Centered coord)
     *
     */
    public XnYe WCTR2CTR(double xw, double yw, double zw) {
        // Small-angle form of the seven-parameter transformation. The rotations enter as plain
        // products instead of sines and cosines, which holds only for angles of a few seconds.
        double xb = xw + (1. + ts) * (tkappa * yw - tphi * zw) + tx;
        double yb = yw + (1. + ts) * (-tkappa * xw + tomega * zw) + ty;
        double zb = zw + (1. + ts) * (tphi * xw - tomega * yw) + tz;
        return new XnYe(xb, yb, zb);
    }

    /**
     * CTR(KOREAN Bessel Earth Centered coord) to WCTR(WGS84 or GRS80 Earth Centered coord)
     *
     */
    public XnYe CTR2WCTR( double xb, double yb, double zb )  {
        // Removes the translation first. The rotation terms below then carry the opposite signs of
        // WCTR2CTR.
        double xt = (xb - tx) * (1. + ts);
        double yt = (yb - ty) * (1. + ts);
        double zt = (zb - tz) * (1. + ts);

        double xw = (1. / (1. + ts)) * (xt - tkappa * yt + tphi * zt);
        double yw = (1. / (1. + ts)) * (tkappa * xt + yt - tomega * zt);
        double zw = (1. / (1. + ts)) * (-tphi * xt + tomega * yt + zt);
        return new XnYe(xw, yw, zw);
    }

}
