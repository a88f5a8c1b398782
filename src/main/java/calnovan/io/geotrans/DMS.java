package calnovan.io.geotrans;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * <b>calnovan.io.geotrans.DMS</b>
 *
 * DMS: Degree Minute Second<br/>
 * DMS(String) : ddd.mmss#### : ddd -> degree, mm -> minute, ss#### -> second<br/>
 * DEG(double) : dd.ddddddd(degree)
 */
public class DMS {
    public int d;
    public int m;
    public double s;

    public DMS(int d, int m, double s) {
        this.d = d;
        this.m = m;
        this.s = s;
    }

    /**
     * 계산편의를 위해, DMS (ddd-mm-ss.####) 표현을 DMS(String)으로 나타냄<br/>
     * ddd.mmss####
     *
     * @param dms
     * @return DMS
     */
    public static DMS valueOf(String dms) {
        // The input needs a '.' followed by at least four digits, or substring throws. Example:
        // "127.30152500" gives d 127, m 30, s 15.25, and "127.3015" gives s 15.0.
        int idx = dms.indexOf(".");
        String dd = dms.substring(0, idx);
        String mm = dms.substring(idx + 1, idx + 3);
        String ss = dms.substring(idx + 3, idx + 5) + "." + dms.substring(idx + 5);
        int d = Integer.parseInt(dd);
        int m = Integer.parseInt(mm);
        double s = Double.parseDouble(ss);
        return new DMS(d, m, s);
    }

    /**
     * ddd.mmss####
     * @param dms
     * @return double
     */
    public static double DMS2DEG(String dms) {
        DMS dd = valueOf(dms);
        // The sign comes from a leading minus in the input. Minutes and seconds are added to the
        // absolute value of the degree part.
        int sign = dms.startsWith("-") ? -1 : 1; //sign
        double deg = Math.abs(dd.d) + dd.m / 60. + dd.s / 3600.;
        return deg * sign;
    }

    /**
     * ddd.mmss####
     * ddd-mm-ss.####
     * @param dms
     * @return String
     */
    public static String formatDMS(String dms) {
        return valueOf(dms).toString();
    }

    /**
     *
     * @param deg
     * @return String
     */
    public static String formatDEG(double deg) {
        String dms = new BigDecimal(DEG2DMS(deg)).toPlainString();
        if (dms.indexOf(".") < 0) dms = dms + ".";
        while (dms.length() - dms.indexOf(".") - 1 < 4) dms = dms + "0";
        return formatDMS(dms);
    }

    /**
     * 도분 단위 경위도 값을 도 단위로 변환
     * dddmm.##### ->  dd.########
     * @param deg
     * @return double
     */
    public static double GPS2DEG(double deg) {
        int sign = (int) Math.signum(deg); //sign
        double tdeg = Math.abs(deg);
        // Example: 12730.5 splits into d 127 and m 30.5, giving 127.508333.
        int d = (int) (tdeg / 100.);
        double m = tdeg - d * 100;
        return sign * (d + m / 60.);
    }

    public static double DMS2DEG(int d, int m, double s) {
        int sign = d < 0 ? -1 : 1; //sign
        double deg = Math.abs(d) + m / 60. + s / 3600.;
        return deg * sign;
    }

    public static String DEG2DMS(double deg) {
        int sign = (int) Math.signum(deg); //sign
        double tdeg = Math.abs(deg);
        int d = (int) (tdeg);
        // Example: 37.25 gives d 37, m 15, s 0, returned as "37.15".
        int m = (int) ((tdeg - d) * 60.);
        double s = (tdeg - d - (m / 60.)) * 3600.;

        // Floating-point error can leave s slightly below 0 or just under 60. These steps borrow
        // from or carry into the minutes.
        if (s < 0.) {
            m = m - 1;
            s = s + 60.;
        }

        if (s > 59.99999) {
            s = 0.;
            m = m + 1;
        }

        if (m >= 60) {
            m = 0;
            d = d + 1;
        }

        d = d * sign;
        // A result outside the tolerance is only printed. The value is still returned.
        if (( Math.abs( deg - ( Math.abs(d) + (m / 60.) + (s / 3600.) ) * sign ) > 1e-08 ))
            System.out.println("각도: " + deg + " > 도분초: " + " 허용오차 초과");

        // Packs minutes and seconds as ddd.mmss. For example, 37 deg 15 min 30 sec becomes 37 +
        // 0.15 + 0.0030 = 37.153.
        double dms = (Math.abs(d) + m / 100.) + (s / 10000.);
        return String.valueOf(dms*sign);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(40);
        // Renders d-mm-ss.########, for example 127-05-03.5.
        sb.append(d)
        .append("-");
        sb.append(numFormat(m,"00"))
        .append("-");
        sb.append(numFormat(s,"00.########"));
        return sb.toString();
    }

    private String numFormat(int v, String format) {
        NumberFormat formatter = new DecimalFormat(format);
        return formatter.format(v);
    }

    private String numFormat(double v, String format) {
        NumberFormat formatter = new DecimalFormat(format);
        return formatter.format(v);
    }
}
