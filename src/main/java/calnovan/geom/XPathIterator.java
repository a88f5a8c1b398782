/*
 * Flattens one or more rings into arrays of interleaved x,y values, converted to screen
 * coordinates through ScaleCtrl when one is given, then walks them ring by ring as straight
 * segments: the first point of each ring is SEG_MOVETO, the rest SEG_LINETO, with no SEG_CLOSE.
 * seqIndex, iterate (an offset stepping by two), curCoords and curNumCoords mark the current
 * position.
 */
package calnovan.geom;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.Arrays;

public class XPathIterator implements PathIterator{

	double[][] doubleCoords;
    AffineTransform transform;
    double[] curCoords;
    int curNumCoords,iterate,seqIndex;
    
	XPathIterator(CoordinateSeq seq,ScaleCtrl ctrl, AffineTransform at) 
	{
		this(new CoordinateSeq[]{seq},ctrl,at);
	}

	XPathIterator(CoordinateSeq[] seq,ScaleCtrl ctrl, AffineTransform at)
	{
		int paths = seq.length;
		this.doubleCoords = new double[paths][];
		if(ctrl!=null)
		{
			for(int i=0;i<paths;i++)
	        {
				toScreen(i,seq[i],ctrl);
	        }
	     }
	     else
	     {
	    	for(int i=0;i<paths;i++)
	 		{
	 			this.doubleCoords[i] = seq[i].toArray();
	 		}
	     }
		 // Needs at least one ring, since the first ring becomes current here.
		 this.curCoords = this.doubleCoords[0];
	     this.curNumCoords = curCoords.length;
	     this.transform = at;
	}
	
	private void toScreen(int idx,CoordinateSeq seq,ScaleCtrl ctrl)
	{
		int n = seq.size();
		this.doubleCoords[idx] = new double[n*2];
    	int numCoords = 0;
    	boolean duplicate = ctrl.isDuplicatedPixels();
    	if(duplicate)
    	{
    		for(int i=0,x=0;i<n;i++,x+=2)
        	{
    			double px = ctrl.toScreenX(seq.doubleCoords[x]);
    			double py = ctrl.toScreenY(seq.doubleCoords[x+1]);
    			this.doubleCoords[idx][numCoords++] = px;
        		this.doubleCoords[idx][numCoords++] = py;
        	}
    		return;
    	}
    	for(int i=0,x=0;i<n;i++,x+=2)
    	{
    		double px = ctrl.toScreenX(seq.doubleCoords[x]);
			double py = ctrl.toScreenY(seq.doubleCoords[x+1]);
			// Without duplicated pixels, a point landing on the same screen position as the one
			// just kept is skipped: (10,5),(10,5),(12,7) keeps [10,5,12,7] and the array is
			// trimmed to that length.
			if(numCoords>1 && this.doubleCoords[idx][numCoords-2]==px && this.doubleCoords[idx][numCoords-1]==py) continue;
			this.doubleCoords[idx][numCoords++] = px;
    		this.doubleCoords[idx][numCoords++] = py;
    	}
    	// 去掉重复点后截去未使用的尾部
    	this.doubleCoords[idx] = Arrays.copyOf(this.doubleCoords[idx], numCoords);
	}
	
	@Override
	public int currentSegment(double[] coords) 
	{
		coords[0] = curCoords[iterate];
		coords[1] = curCoords[iterate + 1];
		if (transform != null)
			transform.transform(coords, 0, coords, 0, 1);
		return iterate == 0 ? PathIterator.SEG_MOVETO
				: PathIterator.SEG_LINETO;
	}

	@Override
	public int currentSegment(float[] coords) 
	{
		coords[0] = (float) curCoords[iterate];
		coords[1] = (float) curCoords[iterate + 1];
		if (transform != null)
			transform.transform(coords, 0, coords, 0, 1);
		return iterate == 0 ? PathIterator.SEG_MOVETO
				: PathIterator.SEG_LINETO;
	}

	@Override
	public int getWindingRule() 
	{
		return PathIterator.WIND_NON_ZERO;
	}

	@Override
	public boolean isDone() { 
		  // Finished only when the last ring is current and its points are used up.
		  return seqIndex >= doubleCoords.length-1 && iterate >= curNumCoords; 
	}

	@Override
	public void next() 
	{
        iterate += 2;
        // On the last ring the offset just runs past the end for isDone; earlier rings switch to
        // the next one at offset 0, so its first point is reported as a MOVETO.
        if(seqIndex >= doubleCoords.length-1) return;
        if(iterate >= curNumCoords)
        {
        	iterate = 0;
        	curCoords = this.doubleCoords[++seqIndex];
        	curNumCoords = curCoords.length;
        }
	}

}
