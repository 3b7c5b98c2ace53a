package com.velbetor.android.btslider;

/**
 * Photo count and exposure time in milliseconds for mode 3. Both stay 0 until set.
 */
public class Mode3Data
{
   private int photos = 0 ;
   
   private int expMillTime = 0 ;

public int getPhotos()
{
	return photos;
}

public void setPhotos(int photos)
{
	this.photos = photos;
}

public int getExpMillTime()
{
	return expMillTime;
}

public void setExpMillTime(int expMillTime)
{
	this.expMillTime = expMillTime;
}
   
   
}
