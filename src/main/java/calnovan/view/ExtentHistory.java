/*
 * Records envelopes as a back/forward history with a cursor: add drops any forward entries and
 * appends, while prev and next move the cursor.
 */
package calnovan.view;

import calnovan.geom.Envelope;

import java.util.ArrayList;

public class ExtentHistory {
	private static final int MAX_HISTORY_CAP = 10;
	
	private ArrayList<Envelope> envelopes = new ArrayList<Envelope>( );
	private int currentIndex = -1;
	
	public ExtentHistory( ){
		
	}
	
	public void add( Envelope env ){
		//discard all beyond this point
		envelopes.subList( currentIndex+1, envelopes.size()).clear();
		envelopes.add(env);
		
		// With the cap at 10, an eleventh entry drops the oldest, and the cursor still lands on
		// the newest.
		if( envelopes.size() > MAX_HISTORY_CAP ){
			envelopes.remove(0);
		}
		
		currentIndex = envelopes.size() -1;
	}
	
	/**
	 * Callers check hasNext first; past the end, ArrayList.get throws.
	 */
	public Envelope next(){
		currentIndex++;
		return getCurrentEnvelope( );
	}
	
	public Envelope prev(){
		currentIndex--;
		return getCurrentEnvelope( );
	}
	
	private Envelope getCurrentEnvelope( ){
		return envelopes.get(currentIndex);
	}
	
	public boolean hasPrev(){
		if( currentIndex > 0 ){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean hasNext(){
		if( currentIndex < envelopes.size() -1 ){
			return true;
		}else{
			return false;
		}
	}
	
}
