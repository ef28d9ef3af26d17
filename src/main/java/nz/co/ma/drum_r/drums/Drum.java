/*
 * Models one drum pad on screen, holding its position, radius, sound settings and bitmaps, and
 * paints it onto a Canvas. The constructor stores the settings and passes the graphic name through
 * CurrentSettings.validate. It then loads the drawable and its scaled copies, which also computes
 * the centre, and rebuilds the paints that every Drum shares. draw uses the hit, error and
 * selectedDrum flags to choose sizes and colours, then clears hit, so a hit shows for a single
 * frame. animateError sets error and posts a task that clears it 300 ms later.
 */
package nz.co.ma.drum_r.drums;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;

import nz.co.ma.drum_r.StaticValues;
import nz.co.ma.drum_r.user.CurrentSettings;

public class Drum {
	/**
	 * xpos and ypos are the bitmap's top-left corner, and the centre point is derived from them by
	 * findCenter.
	 */
	public double xpos, ypos,radius, tempradius, centerPointx, centerPointy;
	public boolean selectedDrum,hit,error,pitchVariation,randomVariation;
	public int soundId,id;
	public String name,myGraphic,soundFile;
	public double volume,tuning,sensitivity;
	private Bitmap drumImage,drumImageHit,smallDrumGraphic;
	public Bitmap smallDrumGraphicHit;
	/**
	 * These paints are static, so every Drum draws with the same set, and each new Drum builds
	 * them again.
	 */
	private static Paint blackPaint,grayPaint,blackPaintWithBorder,txtPaint,errorPaint,transparentPaint,greyStrokePaint;
	boolean valid;
	private static InputStream in;
	private static AssetManager am;
	private static Path circlePath;

	public double intialDistance;
	public double intialRadius, rotAngle,newDistanceFrompivot,previousDrumRadius;
	private final Context myContext;
    public double lastDistance;


	public Drum(Context context,String name, float xpos, float ypos, float rad, 
			String graphic,String soundFile,double tuning, boolean pitchVariation, boolean randomVariation, double volume, double sensitivity){
		myContext = context;
		this.name = name;
		this.xpos = xpos;
		this.ypos = ypos;
		this.radius = rad;
		this.myGraphic = graphic;
		this.soundFile = soundFile;
		this.tuning = tuning;
		this.pitchVariation = pitchVariation;
		this.randomVariation = randomVariation;
		this.volume = volume;
		this.sensitivity = sensitivity;
		
		myGraphic = CurrentSettings.validate(myGraphic);
		loadImage();
		
		blackPaint = new Paint() ;
		blackPaint.setDither(true);
		blackPaint.setAntiAlias(true);
		blackPaint.setColor(0xff000000);
		blackPaint.setShadowLayer(5, 0, 0,Color.argb(150, 0, 0, 0));
		
		greyStrokePaint  = new Paint();
		greyStrokePaint.setDither(true);
		greyStrokePaint.setAntiAlias(true);
		greyStrokePaint.setColor(Color.LTGRAY);
		greyStrokePaint.setStyle(Style.STROKE);
		greyStrokePaint.setStrokeWidth(1);
		greyStrokePaint.setAlpha(40);
		
		blackPaintWithBorder = new Paint();
		blackPaintWithBorder.setDither(true);
		blackPaintWithBorder.setAntiAlias(true);
		blackPaintWithBorder.setStyle(Style.STROKE);
		blackPaintWithBorder.setStrokeWidth(3);
		blackPaintWithBorder.setShadowLayer(5, 0, 0,Color.argb(255, 0, 0, 0));
		blackPaintWithBorder.setARGB(255, 63, 169, 245);
		
		grayPaint = new Paint() ;
		grayPaint.setDither(true);
		grayPaint.setAntiAlias(true);
		grayPaint.setARGB(255, 0, 0, 0);
	
		txtPaint = new Paint() ;
		txtPaint.setDither(true);
		txtPaint.setAntiAlias(true);
		txtPaint.setARGB(255, 226, 77, 52);
		txtPaint.setTextAlign(Align.CENTER);
		txtPaint.setTextSize(StaticValues.DPtoPixels(10));

		transparentPaint = new Paint();
		transparentPaint.setARGB(30, 255, 255, 255);
		transparentPaint.setAntiAlias(true);
		transparentPaint.setDither(true);
		
		errorPaint = new Paint() ;
		errorPaint.setDither(true);
		errorPaint.setAntiAlias(true);
		errorPaint.setARGB(255, 252, 102, 0);

	}

	void loadImage(){
		in = null;
		am = myContext.getAssets();
	    
	    // The resource is looked up by name at run time as "drawable/<graphic>" in this app's
	    // package.
	    String uri = "drawable/" + myGraphic;
	    Log.d("Drum", "my graphic" + myGraphic);
	    int id = myContext.getResources().getIdentifier(uri, null, myContext.getPackageName());
	    drumImage = BitmapFactory.decodeResource(myContext.getResources(), id);
		
	    // The scaled copies are sized by integer division before the 0.95 factor, so a 200x200
	    // image gives a small copy of 100x100, a small hit copy of 95x95 and a full hit copy of
	    // 190x190.
	    smallDrumGraphic = Bitmap.createScaledBitmap(drumImage, drumImage.getWidth() /2, drumImage.getHeight()/2, false);
		smallDrumGraphicHit = Bitmap.createScaledBitmap(drumImage, (int) ((drumImage.getWidth() /2)*0.95), (int)((drumImage.getHeight()/2)*0.95), false);
		drumImageHit = Bitmap.createScaledBitmap(drumImage, (int)(drumImage.getWidth()*0.95), (int)(drumImage.getHeight()*0.95), false);
    
	    // Centre depends on drumImage, so it must be computed after the bitmap is decoded.
	    findCenter();

	}

	public void draw(Canvas c){
			// Nothing is drawn without a canvas or a decoded image.
			if(c!=null&&drumImage!=null){
				if(error){
					c.drawCircle((float)centerPointx, (float)centerPointy, (float)radius, errorPaint);
				}
				else{
					if(!hit){
						c.drawCircle((float)centerPointx, (float)centerPointy, (float)radius, blackPaint);
						// When the drum is not hit, the faint inner ring (75dp) appears only when
						// the radius is over 80dp. When it is hit, a 73dp ring appears once the
						// radius is over 75dp.
						if(radius>StaticValues.DPtoPixels(80)){
							c.drawCircle((float)centerPointx, (float)centerPointy, StaticValues.DPtoPixels(75), greyStrokePaint);
						}
					}
					else{
						// A hit draws the disc at 95% of the radius, so the pad looks pressed in.
						c.drawCircle((float)centerPointx, (float)centerPointy, (float)(radius*0.95), blackPaint);
						if(radius>StaticValues.DPtoPixels(75)){
							c.drawCircle((float)centerPointx, (float)centerPointy, StaticValues.DPtoPixels(73), greyStrokePaint);
						}
					}

					if(selectedDrum){
						c.drawCircle((float)centerPointx, (float)centerPointy, (float)radius, blackPaintWithBorder);
					}
				}

				// Above 70dp the full-size bitmap and the name label are drawn. Smaller drums get
				// only the half-size bitmap, centred, with no label.
				if(radius>StaticValues.DPtoPixels(70)){ // if the drum is a big circle
					if(!hit){
						c.drawCircle((float)centerPointx, (float)centerPointy, StaticValues.DPtoPixels(68), grayPaint);
						// The full bitmap is placed at the top-left corner raised by 15dp, and the
						// label sits 40dp below the centre, or 36dp when hit.
						c.drawBitmap(drumImage, (float)xpos, (float)ypos - StaticValues.DPtoPixels(15), null );
						c.drawText(name.toUpperCase(), (float)centerPointx, (float)(centerPointy + StaticValues.DPtoPixels(40)), txtPaint);
					}
					else {
						c.drawCircle((float)centerPointx, (float)centerPointy, StaticValues.DPtoPixels(65), grayPaint);
						c.drawBitmap(drumImageHit, (float)xpos, (float)ypos - StaticValues.DPtoPixels(15), null );
						c.drawText(name.toUpperCase(), (float)centerPointx, (float)(centerPointy + StaticValues.DPtoPixels(40)*0.9), txtPaint);
					}
				}
				else{// small drum
					c.drawCircle((float)centerPointx, (float)centerPointy, StaticValues.DPtoPixels(35), grayPaint);
					if(!hit){
						c.drawBitmap(smallDrumGraphic, (float)centerPointx - smallDrumGraphic.getWidth()/2, (float)centerPointy - smallDrumGraphic.getHeight()/2, null);
					}
					else{
						c.drawBitmap(smallDrumGraphicHit, (float)centerPointx - smallDrumGraphic.getWidth()/2, (float)centerPointy - smallDrumGraphic.getHeight()/2, null);
					}
				}
				
				// save/restore confines the clip to the highlight below, so later drawing on this
				// canvas is not clipped.
				c.save();
				if(circlePath==null) circlePath = new Path();
				circlePath.reset();
				if(!hit) circlePath.addCircle((float)centerPointx, (float)centerPointy, (float)radius, Path.Direction.CW);
				else circlePath.addCircle((float)centerPointx, (float)centerPointy, (float)(radius*0.95), Path.Direction.CW);
                c.clipPath(circlePath);
				// This 300dp circle is centred 300dp above the drum's centre, so its lower edge
				// passes through that centre. Clipped to the drum, it tints roughly the upper half
				// as a highlight.
				c.drawCircle((float)centerPointx, (float)centerPointy-StaticValues.DPtoPixels(300), StaticValues.DPtoPixels(300), transparentPaint);
				c.restore();
				
				// hit is cleared after each frame, so it must be set again for every frame that
				// should look pressed.
				hit = false;
				
			}
	}

	public void findCenter(){
			// For example, xpos 100 with a 200-pixel-wide image gives centerPointx 200.
			centerPointx = xpos + drumImage.getWidth()/2;
			centerPointy = ypos + drumImage.getWidth()/2;
	}
	
	public void animateError(){
		error = true;
		// A Handler built with no arguments posts to the calling thread's Looper, so this must be
		// called on a thread that has one, such as the UI thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable(){
			@Override
			public void run() {
				error = false;
			}
		},300);
	}
	
	public String getName(){
		return this.name;
	}

	public void resetMultiSelect() {
	}
}
