/*
 * Shows a bitmap that can be pinch-zoomed between minZoom and maxZoom and dragged while enlarged,
 * keeping the image edges inside the view. onMeasure and setImageBitmap both fit the bitmap to the
 * view size and centre it. They reset the scale to 1 and compute the fitted content size and the
 * pan limits right and bottom. The touch listener and ScaleListener then edit the single shared
 * imageMatrix. Each touch event goes to the scale detector first, then updates a mode of 0 (idle),
 * 1 (drag) or 2 (pinch). A release within 3 pixels of the press becomes a click.
 */
package com.quasaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
	
	Matrix imageMatrix = new Matrix();
	/**
	 * 0 means idle, 1 a one-finger drag, 2 a pinch. It is set by the touch listener and by
	 * onScaleBegin.
	 */
	int mode = 0;
	PointF lastPoint = new PointF();
	PointF downPoint = new PointF();
	float minZoom = 1.f;
	float maxZoom = 4.f;
	/**
	 * Zoom relative to the fitted size: 1 means the bitmap exactly fits the view.
	 */
	float currentScale = 1.f;
	Context context;
	ScaleGestureDetector scaleDetector;
	
	/**
	 * On-screen size of the bitmap at fit scale, i.e. the view size minus the centring margins on
	 * both sides.
	 */
	float baseContentWidth;
	float baseContentHeight;
	float bitmapWidth;
	float bitmapHeight;
	float transX;
	float transY;
	float width;
	float height;
	/**
	 * How far the translation may go negative before the far edge of the image passes the far edge
	 * of the view. For example, width 500, transX 0 and scale 2 give right = 1000 - 500 - 0 = 500,
	 * allowing x translations from -500 to 0.
	 */
	float right;
	float bottom;
	/**
	 * Reused buffer for reading the matrix's nine values, mainly the translation.
	 */
	float matrixValues[];
	
    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        
        // Replaced by the fit-and-centre matrix once onMeasure or setImageBitmap runs.
        imageMatrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // MATRIX scale type makes ImageView draw through imageMatrix instead of applying its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
        
        setOnTouchListener(new View.OnTouchListener() {
                        @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // The detector sees the event before the switch, so onScaleBegin can set mode 2
                // before ACTION_MOVE is handled.
                scaleDetector.onTouchEvent( event);
                
                // Translation before this event's move, used below to clamp the delta.
                imageMatrix.getValues(matrixValues);
                float curTransX = matrixValues[Matrix.MTRANS_X];
                float curTransY = matrixValues[Matrix.MTRANS_Y];
                float deltaX = 0, deltaY = 0;
                
                PointF point = new PointF(event.getX(), event.getY());
                
                switch(event.getActionMasked()) {
                
                	case MotionEvent.ACTION_DOWN:
	                    lastPoint.set(event.getX(), event.getY());
	                    downPoint.set(lastPoint);
	                    
	                    mode = 1; // drag
	                    break;
	                
	                // Resets the anchor so the next move measures from here instead of jumping
	                // from the old position.
	                case MotionEvent.ACTION_POINTER_DOWN:
	                	 lastPoint.set(event.getX(), event.getY());
	                    downPoint.set(lastPoint);
	                    
	                    mode = 2; // pinch
	                    break;
	            
	                // Lifting one finger ends the gesture. Moves are then ignored until a fresh
	                // ACTION_DOWN starts a new touch.
	                case MotionEvent.ACTION_POINTER_UP:
	                    mode = 0;
	                    break;
	                    
	                case MotionEvent.ACTION_UP:
	                	mode = 0;
	                	// For example, a press at (100,100) released at (102,101) gives distances
	                	// 2 and 1, both under 3, so it clicks. A release at (103,100) does not.
	                	int distanceX = (int)Math.abs(point.x - downPoint.x); 
	                	int distanceY = (int)Math.abs(point.y - downPoint.y);
	                	
	                	if (distanceX < 3 && distanceY < 3){
	                		ZoomableImageView.this.performClick();
	                	}          	
	                	break;
	         
	                case MotionEvent.ACTION_MOVE:
	                    
	                    // At fit scale a one-finger drag does nothing. Panning happens while
	                    // pinching or once zoomed past minZoom.
	                    if ((mode == 2) || ((mode == 1) && (currentScale > minZoom))) {
	                        deltaX = point.x - lastPoint.x;
	                        deltaY = point.y - lastPoint.y;
	                        float scaleWidth = Math.round(baseContentWidth * currentScale);
	                        float scaleHeight = Math.round(baseContentHeight * currentScale);
	                        
	                        // Content narrower than the view cannot pan sideways, and vertical
	                        // motion is clamped to keep y within [-bottom, 0]. For example,
	                        // curTransY -50 with deltaY 80 would reach 30, so deltaY becomes 50
	                        // and y stops at 0.
	                        if (scaleWidth < width) { // cannot drag x
	                        	deltaX = 0;
		                        if (curTransY + deltaY > 0)
		                            deltaY = -curTransY;
		                        else if (curTransY + deltaY < -bottom)
		                            deltaY = -(curTransY + bottom);
	                        
		                        
	                        } else if (scaleHeight < height) { // cannot drag y
	                        	// Content shorter than the view: vertical motion is dropped and x
	                        	// is clamped to [-right, 0].
	                        	if (curTransX + deltaX > 0) {
	                                deltaX = -curTransX;
	                                deltaY = 0;
	                            } else if (curTransX + deltaX < -right) {
	                                deltaX = -(curTransX + right);
	                                deltaY = 0;
	                            } else {
	                                deltaY = 0;
	                            }
		                        
	                        
	                        } else {
	                        	// Content larger than the view both ways: each axis is clamped
	                        	// independently.
	                        	if (curTransX + deltaX > 0)
	                                deltaX = -curTransX;
	                            else if (curTransX + deltaX < -right)
	                                deltaX = -(curTransX + right);
	                            
	                            if (curTransY + deltaY > 0)
	                                deltaY = -curTransY;
	                            else if (curTransY + deltaY < -bottom)
	                                deltaY = -(curTransY + bottom);
	                        }

	                        imageMatrix.postTranslate(deltaX, deltaY);
	                        // The anchor advances only when a move is applied, so each delta
	                        // covers one event.
	                        lastPoint.set(point.x, point.y);
	                    }
	                    break;
                }
                
                
                // The matrix is reapplied on every event, including ones that left it unchanged.
                setImageMatrix(imageMatrix);
                invalidate();
                
                // Consuming ACTION_DOWN is what makes the view receive the rest of the gesture.
                return true; // indicate event was handled
            }

        });
    }

	/**
	 * Fits using the width and height recorded by the last onMeasure, and discards any current
	 * zoom or pan.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();
        //Fit to screen.
        float scale = Math.min(width / bitmapWidth, height/bitmapHeight);
        imageMatrix.setScale(scale, scale);
        setImageMatrix(imageMatrix);
        currentScale = 1f;
        // Centre the fitted bitmap: for a 1000x500 bitmap in a 500x500 view transY =
        // (500 - 250) / 2 = 125 and transX = 0.
        transY = (height - bitmapHeight * scale);
        transX = (width - bitmapWidth * scale);
        transY = transY / 2;
        transX = transX / 2;
        imageMatrix.postTranslate(transX, transY);
        // This equals the bitmap size times the fit scale. In the example above, the content is
        // 500 wide and 500 - 250 = 250 high.
        baseContentWidth = width - (2 * transX);
        baseContentHeight = height - (2 * transY);
        right = ((width * currentScale) - width) - (2 * transX * currentScale) ;
        bottom = ((height * currentScale) - height) - (2 * transY * currentScale);
        setImageMatrix(imageMatrix);
        
	}


	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	
		
    	/**
    	 * Forcing pinch mode makes ACTION_MOVE in the touch listener apply pan deltas during the
    	 * pinch.
    	 */
    	@Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = 2;
            return true;
        }
    	
    	@Override
    	public boolean onScale(ScaleGestureDetector detector) {
    		
    		float origScale = currentScale;
            float scaleFactor = detector.getScaleFactor();
            float newScale = currentScale * scaleFactor;
            
            // The factor is cut so the matrix lands exactly on the limit. For example,
            // currentScale 3.5 with factor 1.5 would give 5.25, so currentScale becomes 4 and
            // scaleFactor becomes 4 / 3.5 ≈ 1.143.
            if (newScale > maxZoom){
                currentScale = maxZoom;
                scaleFactor = maxZoom / origScale;
            } else if (newScale < minZoom){
                currentScale = minZoom;
                scaleFactor = minZoom / origScale;
            } else{
                currentScale = newScale;
            }
            
            // Pan limits follow the new scale, so drag clamping uses the enlarged bounds.
            right = ((width * currentScale) - width) - (2 * transX * currentScale) ;
            bottom = ((height * currentScale) - height) - (2 * transY * currentScale);

            // While the content still fits the view in at least one dimension, it scales about the
            // view centre to stay centred. On shrinking, only the axis that can still pan is
            // pulled back inside its limits.
            if ((baseContentWidth * currentScale <= width) || (baseContentHeight * currentScale <= height)) {
                imageMatrix.postScale(scaleFactor, scaleFactor, width/2, height/2);
                if (scaleFactor < 1) {
                    imageMatrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (scaleFactor < 1) {
                        // When the width fits, only the vertical position can drift out of range;
                        // otherwise only the horizontal one.
                        if (Math.round(baseContentWidth * currentScale) < width) {
                            if (y < -bottom)
                                imageMatrix.postTranslate(0, -(y + bottom));
                            else if (y > 0)
                            	imageMatrix.postTranslate(0, -y);
                        }else{
                            if (x < -right)
                            	imageMatrix.postTranslate( -(x + right), 0);
                            else if (x > 0)
                            	imageMatrix.postTranslate( -x, 0);
                        }
                    }
                }
            } else {
                // Once larger than the view both ways, it zooms about the fingers' focus point. On
                // shrinking, both axes are clamped back to [-right, 0] and [-bottom, 0] so no
                // empty margin appears.
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                imageMatrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                if (scaleFactor < 1) {
                    
                    if (x < -right)
                        imageMatrix.postTranslate( -(x + right), 0);
                    else if (x > 0)
                    	imageMatrix.postTranslate( -x, 0);
                    if (y < -bottom)
                    	imageMatrix.postTranslate( 0, -(y + bottom));
                    else if (y > 0)
                    	imageMatrix.postTranslate( 0, -y);
                }
            }
            
            
			return true;
		}
    	
    }

	/**
	 * The new cap is enforced on the next scale event; a current zoom above it is not reduced
	 * here.
	 */
	public void setMaxZoom(float zoom){
		maxZoom = zoom;
	}
	
	/**
	 * Each measure pass refits and recentres the bitmap using the size stored by setImageBitmap,
	 * so any zoom or pan is lost whenever the view is measured again.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        //Fit to screen.
        float scale = Math.min(width / bitmapWidth, height/bitmapHeight);
        imageMatrix.setScale(scale, scale);
        setImageMatrix(imageMatrix);
        currentScale = 1f;
        transY = (height - bitmapHeight * scale);
        transX = (width - bitmapWidth * scale);
        transY = transY / 2;
        transX = transX / 2;
        imageMatrix.postTranslate(transX, transY);
        baseContentWidth = width - (2 * transX);
        baseContentHeight = height - (2 * transY);
        right = ((width * currentScale) - width) - (2 * transX * currentScale) ;
        bottom = ((height * currentScale) - height) - (2 * transY * currentScale);
        setImageMatrix(imageMatrix);
	}
}
