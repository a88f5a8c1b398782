/*
 * Converts coordinates on one ellipsoid between geodetic latitude/longitude in degrees, geocentric
 * X/Y/Z, and Transverse Mercator northing/easting. The constructor derives every ellipsoid and
 * projection constant once: semi-minor axis, eccentricities, meridian-arc coefficients and
 * scale-factor powers. The conversion methods only read these, so an instance is fixed to one
 * ellipsoid and one projection origin. GP2TM and TM2GP are a forward and inverse series pair that
 * share the meridian-arc and curvature-radius helpers. GP2CTR and CTR2GP are the matching
 * geocentric pair used for datum shifts.
 */
package calnovan.io.geotrans;

public class GeoModel {
	
    public static final int		TM	   = 10;
    public static final int   GP     = 11;
	
	
    private double a;
    private double b;
    private double x0;
    private double y0;
    /**
     * Degrees-to-radians factor: atan(1) is pi/4, so dividing by 45 gives pi/180.
     */
    private double degrad = Math.atan (1) / 45;

    /**
     * Origin latitude and central meridian in radians, set once by the constructor; sf is the
     * scale factor on the central meridian.
     */
    private double sphi0;
    private double slam0;
    private double sf;
    
    /**
     * es and ebs are the first and second eccentricity squared; ap to ep are the meridian-arc
     * series coefficients evaluated by fnSPHTMD.
     */
    private double es;
    private double ebs;
    private double ap;
    private double bp;
    private double cp;
    private double dp;
    private double ep;

    /**
     * Powers 2 to 8 of the scale factor, precomputed for the denominators of the TM2GP series.
     */
    double ok2;
    double ok3;
    double ok4;
    double ok5;
    double ok6;
    double ok7;
    double ok8;
    
    public GeoModel(double a, double f1, double x0, double y0, double phi0, double lam0, double sf) {
    	
        this.a = a;
	      this.x0 = x0;
	      this.y0 = y0;
        this.sphi0 = phi0 * degrad;
        this.slam0 = lam0 * degrad;
        this.sf = sf;
	       
        // check accepts either the flattening or its inverse, so recf is the inverse flattening:
        // f1 = 298.257 and f1 = 1/298.257 both give recf = 298.257, and b = a(recf-1)/recf =
        // a(1-f).
        double recf = 1 / check(f1);
        this.b = a * (recf - 1) / recf;

	      
        double a2 = Math.pow(a, 2);
        double b2 = Math.pow(b, 2);
        
        this.es = (a2 - b2) / a2;
        this.ebs = (a2 - b2) / b2;

        // Third flattening n = (a-b)/(a+b); its powers up to 5 feed the truncated series for ap to
        // ep.
        double tn = (a - b) / (a + b);
        double tn2 = Math.pow( tn, 2 );
        double tn3 = Math.pow(tn, 3);
        double tn4 = Math.pow(tn, 4);
        double tn5 = Math.pow(tn, 5);

        this.ap = a * (1 - tn + 5 * (tn2 - tn3) / 4 + 81 * (tn4 - tn5) / 64);
        this.bp = 3 * a * (tn - tn2 + 7 * (tn3 - tn4) / 8 + 55 * tn5 / 64) / 2;
        this.cp = 15 * a * (tn2 - tn3 + 3 * (tn4 - tn5) / 4) / 16;
        this.dp = 35 * a * (tn3 - tn4 + 11 * tn5 / 16) / 48;
        this.ep = 315 * a * (tn4 - tn5) / 512;

        this.ok2 = Math.pow(this.sf, 2);
        this.ok3 = Math.pow(this.sf, 3);
        this.ok4 = Math.pow(this.sf, 4);
        this.ok5 = Math.pow(this.sf, 5);
        this.ok6 = Math.pow(this.sf, 6);
        this.ok7 = Math.pow(this.sf, 7);
        this.ok8 = Math.pow(this.sf, 8);
    }

    
    public XnYe GP2CTR(double phi, double lam, double h) {
    	
        double slam = lam * degrad;
        double sphi = phi * degrad;

        // sn is the prime-vertical radius N at this latitude, and h is added along the normal. For
        // z, N is scaled by b²/a² = 1 - e².
        double sn = fnSPHSN(a,es,sphi);
        
        double x = (sn + h) * Math.cos(sphi) * Math.cos(slam);
        double y = (sn + h) * Math.cos(sphi) * Math.sin(slam);
        double z = ((Math.pow(b, 2) / Math.pow(a, 2)) * sn + h) * Math.sin(sphi);
        
        return new XnYe(x, y, z);
    }

   
    public LatiLong CTR2GP(double x, double y, double z) {
    	
        // atan(y/x) only yields -90 to 90 degrees; the quadrant is restored after the loop from
        // the sign of x.
        double slam = Math.atan(y / x);

        double p = Math.sqrt(x * x + y * y);

        // Starts from N = a and h = 0. Each pass solves tan(phi) = z / sqrt(((b²/a²)N + h)² - z²)
        // with the previous N and h, then refines N and h from the new latitude.
        double n = this.a;
        double h = 0;

        double sphiold = 0;
        int i = 0;
        double t1 = 0;
        double sphinew = 0;
        do {
            i++;
            t1 = (Math.pow(Math.pow(b, 2) / Math.pow(a, 2) * n + h, 2) - Math.pow(z, 2));
            t1 = z / Math.sqrt(t1);
            sphinew = Math.atan(t1);
            // Ends when latitude changes by less than 1e-18 radians, or after the 31st pass,
            // because the cap is tested after i has been incremented.
            if (Math.abs(sphinew - sphiold) < 1e-18) break;
            n = fnSPHSN(a, this.es, sphinew);
            // Height follows from the horizontal distance p = (N + h)cos(phi).
            h = p / Math.cos(sphinew) - n;
            sphiold = sphinew;
            if (!(i <= 30)) break;
        } while (true);

        double phi = sphinew / degrad;
        double lam = slam / degrad;

        // Brings longitude into [0, 360): x = -1, y = -1 gives 45 + 180 = 225; x = 1, y = -1 gives
        // -45 + 360 = 315.
        if (x < 0) {
            lam += 180;
        }
        if (lam < 0) {
            lam += 360;
        }
        
        return new calnovan.io.geotrans.LatiLong(phi, lam, h);
    }
  
    
    public XnYe GP2TM(double phi, double lam) {
    	
        double slam = lam * degrad;
        double sphi = phi * degrad;
        double dlam = slam - this.slam0;
        
        // This is the scaled meridian arc to the origin latitude. Subtracting it later makes the
        // northing zero at the origin before x0 is added.
        double tmd1 = fnSPHTMD(this.ap, this.bp, this.cp, this.dp, this.ep, this.sphi0);
        double nfn = tmd1 * this.sf;
        
        double s = Math.sin(sphi);
        double c = Math.cos(sphi);

        // t is tan(phi), eta is e'²cos²(phi), and sn is N; the series terms t11 to t19 are built
        // from these.
        double t = s / c;
        double eta = this.ebs * Math.pow(c, 2);
        double sn = fnSPHSN(this.a, this.es, sphi);

        double tmd = fnSPHTMD(this.ap, this.bp, this.cp, this.dp, this.ep, sphi);
         
        double c3 = Math.pow(c, 3);
        double c5 = Math.pow(c, 5);
        double c7 = Math.pow(c, 7);
        
        double t2 = Math.pow(t, 2);
        double t4 = Math.pow(t, 4);
        double t6 = Math.pow(t, 6);
        
        double eta2 = Math.pow(eta, 2);
        double eta3 = Math.pow(eta, 3);
        double eta4 = Math.pow(eta, 4);

        // Northing is the scaled meridian arc to phi plus the even powers of dlam (radians), up to
        // the 8th.
        double t11 = tmd * this.sf;
        double t12 =  sn * s * c * this.sf / 2;
        double t13 =  sn * s * c3 * this.sf * (5 -t2 + 9 * eta + 4 * eta2) / 24;
        double t14 =  sn * s * c5 * this.sf * (61 - 58 * t2 + t4 + 270 * eta - 330 * t2 * eta + 445 * eta2 + 324 * eta3 - 680 * t2 * eta2 + 88 * eta4 - 600 * t2 * eta3 - 192 * t2 * eta4) / 720;
        double t15 =  sn * s * c7 * this.sf * (1385 - 3111 * t2 + 543 * t4 - t6) / 40320;
        double xn1 = t11 + Math.pow(dlam, 2) * t12 + Math.pow(dlam, 4) * t13 + Math.pow(dlam, 6) * t14 + Math.pow(dlam, 8) * t15;
        
        double xn = xn1 - nfn + this.x0;

        // Easting is y0 plus the odd powers of dlam up to the 7th; on the central meridian dlam =
        // 0, so ye = y0.
        double t16 =  sn * c * this.sf;
        double t17 =  sn * c3 * this.sf * (1 -t2 + eta) / 6;
        double t18 =  sn * c5 * this.sf * (5 -18 * t2 + t4 + 14 * eta - 58 * t2 * eta + 13 * eta2 + 4 * eta3 - 64 * t2 * eta2 - 24 * t2 * eta3) / 120;
        double t19 =  sn * c7 * this.sf * (61 - 479 * t2 + 179 * t4 - t6) / 5040;
        double ye = this.y0 + dlam * t16 + Math.pow (dlam, 3) * t17 + Math.pow (dlam, 5) * t18 + Math.pow (dlam, 7) * t19;

        return new XnYe(xn, ye);
    }

    
    public LatiLong TM2GP(double xn, double ye) {

        // These steps undo the GP2TM offsets: they add back the scaled origin arc and remove x0.
        // Dividing by sf then gives the true meridian arc length tmd.
        double tmd1 = fnSPHTMD(this.ap, this.bp, this.cp, this.dp, this.ep, this.sphi0);
        double nfn = tmd1 * this.sf;
        
        double xn1 = xn + nfn - this.x0;
        double tmd = xn1 / this.sf;
        // Footpoint latitude: the first guess is tmd over the equatorial meridian radius a(1 -
        // e²). Five Newton steps follow, each adding (tmd - arc(phi)) / rho(phi), because rho is
        // the derivative of the arc with respect to latitude.
        double sr = fnSPHSR(this.a, this.es, 0);
        double ftphi = tmd / sr;
        
        for (int i=0; i<5; i++) {
            double t10 = fnSPHTMD(this.ap,this.bp,this.cp,this.dp,this.ep,ftphi);
            sr = fnSPHSR(this.a,this.es,ftphi);
            ftphi += (tmd - t10) / sr;
        }
        
       sr = fnSPHSR(this.a,this.es,ftphi);
       double sn = fnSPHSN(this.a,this.es,ftphi);
       
       double s = Math.sin(ftphi);
       double c = Math.cos(ftphi);

       double t = s/c;
       double eta = this.ebs * Math.pow(c, 2);
       // de is the easting offset from y0. Even powers of de correct the footpoint latitude and
       // odd powers give the longitude difference. The ok powers appear because de is still scaled
       // by sf.
       double de = ye - this.y0;
       
       double t2 = Math.pow(t, 2);
       double t4 = Math.pow(t, 4);
       double t6 = t2 * t4;
       
       double eta2 = Math.pow(eta, 2);
       double eta3 = Math.pow(eta, 3);
       double eta4 = Math.pow(eta, 4);
       
       double sn3 = Math.pow(sn, 3);
       double sn5 = Math.pow(sn, 5);
       double sn7 = Math.pow(sn, 7);
            
       double t10 = t /(2 * sr * sn * this.ok2);
       double t11 = t * (5 + 3 * t2 + eta - 4 * eta2 - 9 * t2 * eta) / (24 * sr * sn3 * this.ok4);
       double t12 = t * (61 + 90 * t2 + 46 * eta + 45 * t4 - 252 * t2 * eta - 3 * eta2 + 100 * eta3 - 66 * t2 * eta2 - 90 * t4 * eta + 88 * eta4 + 225 * t4 * eta2 + 84 * t2 * eta3 - 192 * t2 * eta4) / (720 * sr * sn5 * this.ok6);
       double t13 = t * (1385 + 3633 * t2 + 4095 * t4 + 1575 * t6) / (40320 * sr * sn7 * this.ok8);
       
       double sphi = ftphi - Math.pow (de,2) * t10 + Math.pow(de,4) * t11 - Math.pow(de,6) * t12 + Math.pow(de,8) * t13;
       
       double t14 = 1 / (sn * c * this.sf);
       double t15 = (1 + 2 * t2 + eta) / (6 * sn3 * c * this.ok3);
       double t16 = (5 + 6 * eta + 28 * t2 - 3 * eta2 + 8 * t2 * eta + 24 * t4 - 4 * eta3 + 4 * t2 * eta2 + 24 * t2 * eta3) / (120 * sn5 * c * this.ok5);
       double t17 = (61 + 662 * t2 + 1320 * t4 + 720 * t6) / (5040 * sn7 * c * this.ok7);
       
       double dlam = de * t14 - Math.pow(de,3) * t15 + Math.pow(de,5) * t16 - Math.pow(de,7) * t17;
       
       double slam = this.slam0 + dlam;
       
       // Both results go back to degrees, and the height stays 0.
       return new LatiLong(sphi/degrad, slam/degrad);
    }

    
    /**
     * Values above 1 are treated as inverse flattening and inverted; all other values are returned
     * unchanged as the flattening.
     */
    private double check(double f) {
        if (f > 1) {
            return 1/f;
        } else {
            return f;
        }
    }

        
    /**
     * Meridian arc length from the equator to latitude sphi (radians), from the ap to ep series.
     */
    private double fnSPHTMD(double ap, double bp, double cp, double dp, double ep, double sphi) {
        return ap * sphi - bp * Math.sin(2 * sphi) + cp * Math.sin(4 * sphi) - dp * Math.sin(6 * sphi) + ep * Math.sin(8 * sphi);
    }

    /**
     * Prime-vertical radius of curvature N = a / sqrt(1 - e² sin²phi).
     */
    private double fnSPHSN(double a, double es, double sphi) {
        return  a / Math.sqrt(1 - es * Math.pow(Math.sin(sphi),2));
    }

    /**
     * Meridian radius of curvature rho = a(1 - e²) / (1 - e² sin²phi)^(3/2).
     */
    private double fnSPHSR(double a, double es, double sphi) {
        return a * (1 - es) / Math.pow(fnDENOM(es, sphi),3);
    }

    private double fnDENOM(double es, double sphi) {
        return  Math.sqrt(1 - es * Math.pow(Math.sin(sphi), 2));
    }
}
