/*
 * Turns a list of raw short samples into a waveform image held in an offscreen bitmap, which
 * onDraw then copies to the screen. initDraw converts the samples to pixel y-values with
 * computePoints, allocates the bitmap, and draws the grid, the trace and the name label onto it in
 * that order. computePoints applies an offset chosen by machine name, resamples to a length
 * derived from seconds and the pixel density, and maps values into the bitmap height.
 * setBitmapSize must run before initDraw, and initDraw must run before the view draws.
 * outpustStream saves the same bitmap as a PNG.
 */
package com.bribetor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bribetor.lecare.elediogram.DeviceAttr;
import com.bribetor.lecare.hute.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;

public class WaveView extends View{
	private Bitmap mBufferBitmap; 
    private Canvas mCanvas; 
	private float mOldx =START_POS+0;
	private float mOldy=0;
	protected  Paint mPaint;
	private Context mContext;
	private Paint linePaint=null;
	private int textColor=Color.BLACK;
	private int waveColor=Color.BLACK;
	private Rect contentRect=null;
	private int textSize=0;
	private String strName;
	private short nHeight;
	private static final int SPEED=12;
	/**
	 * These are computed once when the class loads, from DeviceAttr's pixel densities, so later
	 * changes to DeviceAttr don't reach them.
	 */
	private static final float SPACE;     
	private static final float VERSPACE;
	public static final float START_POS;
	/**
	 * Duration the trace covers. initDraw sets it to 24, and both the resampled point count and
	 * drawTimeRuler depend on it.
	 */
	private int seconds=0;
	protected int bitmapWidth;
	protected int bitmapHeight;
	
	static 
	{
		// SPACE is 12 mm in pixels along x, VERSPACE is 5 mm, and START_POS is a fifth of SPACE,
		// the left margin where the trace begins.
		SPACE=SPEED*(DeviceAttr.getInstance()).ypxEachMM;
		VERSPACE=5*(DeviceAttr.getInstance()).xpxEachMM;
		START_POS=SPACE/5;
	}
		
	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WaveView(Context context) {
		super(context);
		init(context);
	}
	
	public void setLineName(String strName)
	{
		this.strName=strName;
	}
	
	private void init(Context context) {
		mContext = context;
		textSize=(int)mContext.getResources().getDimension(R.dimen.wave_time_count_size);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(1);
		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	/**
	 * contentRect covers the whole bitmap and is used by onDraw as both source and destination. On
	 * OutOfMemoryError it runs garbage collection and retries until an allocation succeeds.
	 */
	private void createBitmapBuffer()
	{
		 try {
				contentRect=new Rect(0,0,bitmapWidth,bitmapHeight);
				mBufferBitmap = Bitmap.createBitmap(bitmapWidth,bitmapHeight,Bitmap.Config.ARGB_4444); 
				mCanvas = new Canvas(mBufferBitmap); 
		        } catch (OutOfMemoryError e) {  
		            while (mBufferBitmap == null) {  
		                System.gc();  
		                System.runFinalization();  
		                mBufferBitmap = Bitmap.createBitmap(bitmapWidth,bitmapHeight,Bitmap.Config.ARGB_4444);
		            }  
		            mCanvas = new Canvas(mBufferBitmap);
		        } 
	}
	
    public void initDraw(List<Short> list,String strMachineName)
    {   
    	// computePoints reads seconds to size its output, so this must be set first.
    	seconds=24;
		data = computePoints(list,strMachineName);
		// Each new wave starts again at the left of its new bitmap.
		mOldx = START_POS;
		mOldy = 0;
        // The bitmap is created after the points, and drawWave draws through the mCanvas made
        // here.
        createBitmapBuffer();
        drawWave(mCanvas);
        }
    
	
    /**
     * Draws a gain ruler for the first entry when there is more than one, then labels each column
     * whose gain differs from the previous one by more than 0.01, at x = START_POS + i*SPACE.
     */
    protected void drawOneSecondGain(List<Float> list,Canvas canvas)
    {
    	if(list==null)
    	{
    		return;
    	}
    	int length =list.size();
    	float fOldVol=0;
    	float startY=START_POS/2;
    	if(list.size()>1)
    	{
    		drawRuler(startY,list.get(0),canvas);
    	}
    	for(int i=0;i<length;i++)
    	{	
    		float fCurVol=list.get(i);
    		if(Math.abs(fOldVol-fCurVol)>0.01f)
    		{
    			mPaint.setStyle(Paint.Style.FILL);    
    			mPaint.setColor(waveColor);  
    			mPaint.setTextSize(textSize);
    			String strVol="X"+Float.toString(fCurVol);
    			float xPos=START_POS+i*SPACE;
    			// A gain of 2.0 gives "X2.0", which has length 4 and ends in '0', so it is cut to
    			// "X2". A gain of 0.5 gives "X0.5" and stays as it is.
    			if(strVol.length()==4)
    			{
    				if(strVol.charAt(strVol.length()-1)=='0')
    				{
    					strVol=strVol.substring(0, 2);
    				}
    			}
    			canvas.drawText(strVol, xPos, textSize, mPaint);
    		}
    		fOldVol=fCurVol;
    	}
    }
	private void drawRuler(float fXPos,float fVol,Canvas canvas)
	{
		int yMidePos=bitmapHeight/2;
	    // Gain times ten selects the half-length: 2.0 gives 10 mm, 1.0 gives 5 mm and 0.5 gives
	    // 2.5 mm. Any other value leaves multiple at 0, so the lines have no length.
	    int nValue=(int) (10*fVol);
		float multiple=0;
		switch(nValue)
		{
		case 20:
			multiple=10f;
			break;
		case 10:
			multiple=5f;
			break;
		case 5:
			multiple=2.5f;
			break;
		}

		float length=multiple*DeviceAttr.getInstance().xpxEachMM;
		if(nValue==5)
		{
			yMidePos-=VERSPACE/2;
		}
		// Three one-pixel-wide vertical lines side by side form a 3 px bar that reaches length
		// above and below yMidePos.
		for (int i = 0; i < 3; i++) {
			canvas.drawLine(fXPos+i, yMidePos, fXPos+i, yMidePos+length, linePaint);
			canvas.drawLine(fXPos+i, yMidePos, fXPos+i, yMidePos-length, linePaint);
		}
		
	}
	protected void drawWave(Canvas canvas){
		
	    // The grid is drawn first so that the trace and the label are painted over it.
	    Rect rect=new Rect(0,0,bitmapWidth,bitmapHeight);
	    drawGrid(rect,
	    		(DeviceAttr.getInstance()).ypxEachMM,
	    		(DeviceAttr.getInstance()).xpxEachMM,canvas,mPaint);
	    drawPoints(data,canvas);
	    drawTimeRuler(canvas);
	}
	
	/**
	 * Draws one sample per pixel on x. The first sample only moves the pen, and mOldx/mOldy keep
	 * their values across calls until initDraw starts them again.
	 */
	protected void drawPoints(float[] data,Canvas canvas)  {
        if(data==null||data.length==0)  
            return;  
        // Each call continues from the last pen x, one pixel per point. After initDraw the trace
        // starts at START_POS.
        float operateX = mOldx;  
        int len = data.length;  
        for(int i=0;i<len;i++)   
        {  
            float opreateY = data[i];  
            if(i!=0) {  
                canvas.drawLine(mOldx, mOldy, operateX,opreateY, linePaint);  
            }  
            mOldx = operateX;  
            mOldy = opreateY;  
            operateX++;  
        }  
    }  
	protected void drawTimeRuler(Canvas canvas)
	{
		float fSpaceTX=0;
		float fSpaceTY=0;
		// When seconds is positive, strName from setLineName is drawn at a fixed (60, 60) in
		// textColor.
		if(seconds>0)
		{
			mPaint.setColor(textColor);  
			mPaint.setStyle(Paint.Style.FILL);    
			mPaint.setTextSize(textSize);
			fSpaceTX=START_POS;
			fSpaceTY=bitmapHeight-textSize;
		
			canvas.drawText(strName, 60, 60, mPaint);
		}
		
	}
    protected float[] data;
	private float[] computePoints(List<Short> list,String strMachineName) {
		short buffer[] = null;
		float fWCount=2048f;
		float nHeightPixel=-2048f;
		short[] temp=new short[list.size()];
		// An empty list fails here with IndexOutOfBoundsException before any conversion takes
		// place.
		nHeight=list.get(0);
		float fSpectBit=1;
		if ("CONTEC".equals(strMachineName)) {
			for (int j = 0; j < list.size(); j++) {
				// The (short) cast wraps on overflow. A raw value of 16600 becomes 0.
				temp[j] = (short) (list.get(j) - 16600);
			}
		} else {
			if ("MINDRAY".equals(strMachineName))
            {
				for (int j = 0; j < list.size(); j++) {
					temp[j] = list.get(j);
				}
            }
			else
			{
				if("MINDRAYA".equals(strMachineName))
				{
					for (int j = 0; j < list.size(); j++) {
						temp[j] = (short) (list.get(j) - 2048);
					}
					
				}
				else
				{
					if("HCPDHG".equals(strMachineName))
					{
						for (int j = 0; j < list.size(); j++) {
							temp[j] = list.get(j);
						}
					}
					else
					{
						for (int j = 0; j < list.size(); j++) {
							temp[j] = list.get(j);
						}
					}
				}
				
			}
		}

		ShortBuffer samples = ShortBuffer.wrap(temp);

		if (samples == null) {
			return new float[0];
		}
		buffer = new short[samples.remaining()];
		samples.get(buffer);
		Log.e("Data:", Arrays.toString(buffer));
		if (buffer != null && buffer.length != 0) {
			
			// The target point count is seconds × 12 mm × pixels per mm, truncated. For example,
			// 24 s at 10 px/mm gives 2880 points.
			float value = seconds*SPEED*(DeviceAttr.getInstance()).ypxEachMM;
			short[] data = new short[(int) (value)];

			short[] max = new short[(int) value];
			short[] min = new short[(int) value];
			compressData(data, max, min, buffer);
			// With fSpectBit at 1, values from -2048 to 2048 span the full bitmap height.
			return dataToPixel(data,fWCount,nHeightPixel/fSpectBit);
		} else {
			return null;
		}
	}


	public void outpustStream(String filename)
	{
		outputStream(filename,mBufferBitmap);
	}
	public void outputStream(String filename,Bitmap meBitmap){
		// Images go to GPWorkstation/image/ under external storage, and the directory is created
		// if it is absent.
		String path=Environment.getExternalStorageDirectory()+"/GPWorkstation/image/";
		File tmpFile = new File(path); 

		if  (!tmpFile.exists()  && !tmpFile .isDirectory())
		{ 
		    tmpFile.mkdirs();
		} 

		String fileImagePath=path+filename;
		File outputImage=new File(fileImagePath);
		System.out.println("begine create file！");
		try {
			// If creation fails, the error is printed and the write below is still attempted.
			outputImage.createNewFile();
		} catch (IOException e1) {
			System.out.println("create file failed");
			e1.printStackTrace();
		}  
		System.out.println("create file success");
		// try-with-resources closes the stream even when compress or flush throws.
		try (BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(outputImage))) {
			meBitmap.compress(Bitmap.CompressFormat.PNG,100, bos);
			System.out.println("OK");
			bos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


	}
	@Override
    protected void onDraw(Canvas canvas) {   
        // mBufferBitmap exists only after initDraw and until release, so drawing outside that
        // window has no bitmap to copy.
        canvas.drawBitmap(mBufferBitmap, contentRect, contentRect, null);
    }
	
	/**
	 * Linear map in which bottom lands at bitmapHeight and top at 0. With top 2048, bottom -2048
	 * and height 400, the value 0 gives 200, the middle. Values outside the range fall off the
	 * bitmap. If top equals bottom, every point becomes top.
	 */
	private float[] dataToPixel(short[] data,float top,float bottom)
    {
        int len=data.length;
        float[] temp=new float[len];
        for(int i=0;i<len;i++)
        {
        	if(top==bottom)
        	{
        		temp[i]=top;
        	}
        	else
        	{
        		temp[i]=bitmapHeight-((data[i]-bottom)/(top-bottom))*bitmapHeight;
        	}
            
        }
        return temp;
    }
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public String getWaveName(int waveID ){
		return "ECG II";
	}

	// Resamples buffer to pix.length points, pulling each point toward the max/min of its source range.
	public static void compressData(short[] pix, short[] max, short[] min,
			short[] buffer) {
		int sampleRate = buffer.length;
		int value = pix.length;
		float rate = 0.0f;
		boolean isECG=true;
		for (int i = 0; i < value; i++) {
			// rate is the fractional source index for output i. With 5000 samples into 2880
			// points, i=100 gives 173.61, which blends buffer[173] at weight 0.39 with buffer[174]
			// at 0.61.
			rate = (float)(i*sampleRate)/value;
			int temp = (int) rate;
			if (temp < sampleRate - 1) {
				if(isECG)
				{
					// isECG is always true here, so if either neighbour is 255 or more the point
					// is pinned to 255 instead of being interpolated.
					if (buffer[temp] < 255 && buffer[temp + 1] < 255) {
						pix[i] = (short) (buffer[temp] * (1 - (rate - temp)) + buffer[temp + 1] * (rate - temp));
					} else {
						pix[i] = 255;
					}
				}
				else
				{
					
					pix[i] = (short) (buffer[temp] * (1 - (rate - temp)) + buffer[temp + 1] * (rate - temp));
				}
				
				
			} else {
				// The last source sample has no right neighbour, so it is copied as it is.
				pix[i] = buffer[temp];
			}

			max[i] = pix[i];
			min[i] = pix[i];

			// Scans the source samples that fall in this output slot. When there are fewer samples
			// than points, the range can be empty, and max and min stay at the interpolated value.
			for (int j = i * sampleRate / value; j <= (i + 1) * sampleRate
					/ value - 1; j++) {
				if (max[i] < buffer[j]) {
					max[i] = buffer[j];
				}
				if (min[i] > buffer[j]) {
					min[i] = buffer[j];
				}
				
				if(isECG)
				{
					if (buffer[j] >= 255) {
						pix[i] = 255;
					}
				}
				
			}
			// If any sample in the slot is above the interpolated value, the point takes the
			// maximum. Otherwise it takes the minimum if any sample is below. Peaks therefore
			// survive downsampling.
			if (max[i] > pix[i]) {
				pix[i] = max[i];
			} else {
				if (min[i] < pix[i]) {
					pix[i] = min[i];
				}
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches unconsumed, so they pass to parent views.
		return false;
	}
	
    public void setWaveColor(int color)
    {
    	this.waveColor=color;
    }
    public void setTextColor(int color)
    {
    	this.textColor=color;
    }
    public void drawGrid(Rect rect,float xpxPerMM,float ypxPerMM,Canvas canvas,Paint paint)
    {
		int x0 = rect.left;
		int y0 = rect.top;
		int x1 = rect.right;
		int y1 = rect.bottom;
		// The paint is shared with text and label drawing, so its style, width and colour are
		// saved here and restored at the end.
		Paint.Style oldStyle=paint.getStyle();
		float oldWidth=paint.getStrokeWidth();
		int oldColor=paint.getColor();
		paint.setStyle(Paint.Style.STROKE);
    	paint.setStrokeWidth(2);
        float yN = 25*ypxPerMM;
        float xN = 25*xpxPerMM;
        int diffb = y1 - y0;
        int diffa = x1 - x0;
        // Block counts round up by one so that a partial block at the edge is still covered. For
        // example, a width of 1000 with 250 px blocks gives 5. Subdivisions past x1 or y1 are
        // skipped by the breaks.
        int xaxix = diffa / (int)xN + 1;
        int yaxix =  diffb / (int)yN + 1;
        float xs,ys;
        int count=24;
        float fx,fy;
        for (int j = 0; j < xaxix; j++) {
			xs =x0+ j* xN;
			for (int k = 0; k < yaxix; k++) {
				ys =y0+  k* yN;
				for (int i = 0; i < 25; i++) {
					fx = xs+ i * xN / 25;
					if (fx >= x1)
					{
						break;
					}
					for (int j1 = 0; j1 < 25; j1++) {
						fy= ys + j1 * yN / 25;
						if (fy >= y1)
						{
							break;
						}
						if(i!=0&&j1!=0)
						{
							// Every fifth subdivision gets a 2 px dot and the others a 1 px dot,
							// which marks the larger squares.
							if(i%5==0||j1%5==0)
							{
								paint.setColor(Color.rgb(237, 145, 33));
								paint.setStrokeWidth(2);
								canvas.drawPoint(fx, fy, paint);
							}
							else
							{
								paint.setStyle(Paint.Style.FILL);
								paint.setStrokeWidth(1);
								paint.setColor(Color.rgb(237, 145, 33));
								canvas.drawPoint(fx, fy, paint);
								
							}
						}
						else
						{
							if(i==0)
							{
								paint.setStyle(Paint.Style.STROKE);
								paint.setStrokeWidth(1);
								paint.setColor(Color.rgb(237, 145, 33));
								// With count 24, each block's edge line spans 24 of its 25
								// subdivisions from the block corner.
								canvas.drawLine(xs,ys,xs,ys+(yN*count/25),paint);
							}

							if(j1==0)
							{
								paint.setStyle(Paint.Style.STROKE);
								paint.setStrokeWidth(1);
								paint.setColor(Color.rgb(237, 145, 33));
								canvas.drawLine(xs,ys,xs+(xN*count/25),ys,paint);
							}
						}
					}
				}
			}
        }
		paint.setStyle(oldStyle);
		paint.setColor(oldColor);
		paint.setStrokeWidth(oldWidth);
    }
    
    public void release()
    {
    	// After recycling, the bitmap is null, so initDraw must run again before the view draws or
    	// saves.
    	if(null!=mBufferBitmap)
    	{
    		mBufferBitmap.recycle();
    		mBufferBitmap=null;
    		System.gc();
    	}
    	
    }
    
    /**
     * Must be called before initDraw, because computePoints scales to bitmapHeight and
     * createBitmapBuffer allocates with both sizes.
     */
    public void setBitmapSize(int screenWidth,int screenHeight)
    {
    	this.bitmapWidth=screenWidth;
    	this.bitmapHeight=screenHeight;
    }

}
