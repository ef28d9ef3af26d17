package util;

import android.view.MotionEvent;

/**
 * Keeps per-pointer touch state across events: position, size, pressure, and flags for pressed,
 * just down and just up. Arrays are indexed by pointer index and hold up to 12 pointers.
 */
public class SurfaceTouchEvent {
	 private StringBuilder sb;
	 private static final int MAX_POINTERS = 12; // allow for 12 pointers
	
	 private final String TAG = "Touch"; 
		 
		 private int pointerIndex;
		 public int numPointers;
		 public float x[];
		 public float y[];
		 public float pressure[];
		 public float size[];
		 public boolean pressed[];
		 public boolean up[]; // condition hosted within the onscreen thread 
		 public boolean down[]; // first pressed 
		 
		 public boolean twoPressed;
		 public boolean secondNew; 
	
		 
		 public boolean counting; // determine to start or stop the timer
		 
				
	
	/**
	 * Indexed by action code, covering codes 0 to 9. The == checks below hold because both sides
	 * are the same interned string literal.
	 */
	public static final String[] names = {
        "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN",
        "POINTER_UP", "7?",
        "8?", "9?" };

public SurfaceTouchEvent() {
	 x = new float[MAX_POINTERS];
	 y = new float[MAX_POINTERS];
	 pressure = new float[MAX_POINTERS];
	 size = new float[MAX_POINTERS];
	 pressed = new boolean[MAX_POINTERS];
	 
	 up = new boolean[MAX_POINTERS];
	 down = new boolean[MAX_POINTERS];
	 
}


/**
 * Resets only counting and the pointer count. The arrays keep their last values.
 */
public void initilize( ){
	counting = false; 
		numPointers = 0; // we start by having no points on the screen
}
	
	
public void update(MotionEvent me) {

			    numPointers = me.getPointerCount(); // returns the number of pointers present
			    
				   sb = new StringBuilder();
				    int action = me.getAction();
				    
				   
				    int actionCode = action & MotionEvent.ACTION_MASK;
				    // For action 0x0105 this gives code 5 (POINTER_DOWN) and index 1. MOVE events
				    // carry index 0.
				    pointerIndex = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				    
				    
				    sb.append(pointerIndex);
				    
				   if(pointerIndex==1) {
				    	secondNew = false; 
				    	twoPressed = false; 
				    } // so that we know when one is pressed at a time 
				    
				    
				    // pointerIndex shows the actual pointer that caused the change
				    
				    if (actionCode == MotionEvent.ACTION_POINTER_DOWN
				    		|| names[actionCode]=="DOWN") {
				    	
				    	
				    	// Only the newest press keeps its down flag set.
				    	for(int i =0; i < MAX_POINTERS; i++) down[i] = false; // reset
				    	//  this one is one down so deal with it
				    	pressed[pointerIndex] = true; 
				    	up[pointerIndex] = false; 
				    	down[pointerIndex] = true; // as we care most about first presses! Reset for moves
				    	
				    	x[pointerIndex] = me.getX(pointerIndex);
					    y[pointerIndex] = me.getY(pointerIndex);
					    size[pointerIndex] = me.getSize(pointerIndex);
					    pressure[pointerIndex] = me.getPressure(pointerIndex);
					    
					    if(pointerIndex==0) {
					    	counting = true; 
					    }
					    
					    if(pointerIndex==1) {
					    	twoPressed = true; 
					    	secondNew = true; 
					    	
					    }
				    
				    }
	
				    if (actionCode == MotionEvent.ACTION_POINTER_UP
				    		|| names[actionCode]=="UP") {
				    	// Any pointer lifting stops counting, not only the first pointer.
				    	counting = false; 
				    	pressed[pointerIndex] = false; // so that we know if it's been previously up
				    	down[pointerIndex] = false; // 
				    	up[pointerIndex] = true; 
				    	
				    	if(pointerIndex==0 || pointerIndex ==1) {
				    		twoPressed = false;
				    		secondNew = false; 
				    	}
				    	
				    }
			
				    
				    if (actionCode == MotionEvent.ACTION_MOVE || names[actionCode] == "MOVE") {
				    	
				        
				    	for(int i =0; i < MAX_POINTERS; i++) up[i] = false; // reset values for non-movement
				    	
				    	//move every pointer
					    for (int i = 0; i < numPointers; i++) {
					    	// pointerIndex is 0 for moves, so this clears down[0] on every pass.
					    	down[pointerIndex] = false; // reset 1st collection
					        x[i] = me.getX(i);
					        y[i] = me.getY(i);
					        size[i] = me.getSize(i);
					        pressure[i] = me.getPressure(i);
					        
					      if(pointerIndex==0 || pointerIndex ==1) {
					    		secondNew = false; // so we can pick up on when a one is new
					   
					      }
					    
					    }
	
				    } // end of if move 
				} // end of update 

	
}
