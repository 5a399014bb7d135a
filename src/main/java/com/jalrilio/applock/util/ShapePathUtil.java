/*
 * Turns shape outlines, stored as SVG path data in an asset file, into Path objects sized for a
 * view. The asset is read once into a static list, keeping the text after SPLIT_STRING on each
 * line. getPath picks a line by index, parses it with SVGParser and scales it from the PATH_SIZE
 * canvas, or returns a plain rectangle for index -1.
 */
package com.jalrilio.applock.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;

import com.larvalabs.svgandroid.SVGParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShapePathUtil {

	private static final String TAG = "ShapePathUtil";
	
	private static final String FILE_PATH = "path/shape_path.txt";
	private static final String SPLIT_STRING = "-->>";
	
	
    /** 画布大小 */
    private static final float PATH_SIZE = 120F;
    
    
    private static List<String> mPathList;
    
    private static List<String> readPathFromAsset(Context context) {
    	// The list is created before reading, so even a failed read leaves it non-null and getPath
    	// will not read the asset again.
    	if (mPathList == null) {
    		mPathList = new ArrayList<String>();
    	}
    	
    	BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE_PATH)));
			
			String perLine = br.readLine();
			
			// Reading stops at the first blank line or at end of file, because readLine returns
			// null there; only the part after the first SPLIT_STRING is kept.
			while(!TextUtils.isEmpty(perLine)) {
				
				mPathList.add(perLine.split(SPLIT_STRING)[1]);
				
				perLine = br.readLine();
			}
			
		} catch (IOException e) {
		}finally{
			
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		
		return mPathList;
    }
    
    public static final Path getPath(Context context, int shapIndex, int width, int height) {
        if (mPathList == null) {
        	readPathFromAsset(context);
        }
        
        // Path data is drawn on a PATH_SIZE square, so a 240x180 view gives scales of 2.0 and 1.5.
        float scaleW = width/PATH_SIZE;
        float scaleH = height/PATH_SIZE;
        
        Matrix m = new Matrix();
        m.reset();
        m.postTranslate(0, 0);
        m.postScale(scaleW, scaleH);
        
        Path path = null;
        // Index -1 skips the asset and returns a rectangle already in pixels, so the matrix is not
        // applied to it.
        if (shapIndex == -1) {
			
			path = getRectPath(width, height);
        }else{
        	
        	if (mPathList == null) {
            	readPathFromAsset(context);
            }
        	path = SVGParser.parsePath(mPathList.get(shapIndex));
        	path.transform(m);
        }
        
        return path;
    }
	
	public static Path getRectPath(int width, int height) {
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(0, height);
		path.lineTo(width, height);
		path.lineTo(width, 0);
		path.close();
		return path;
	}
        
}
