/*
 * Holds two text values, a current mark and an end value, which start as null; Mode2monitor reads
 * both and parses them as integers.
 */
package com.velbetor.android.btslider;

public class Mode2Data
{
   private String shootMark = null ;
   
   private String shootEnd = null ;

public String getShootMark()
{
	return shootMark;
}

public void setShootMark(String shootMark)
{
	this.shootMark = shootMark;
}

public String getShootEnd()
{
	return shootEnd;
}

public void setShootEnd(String shootEnd)
{
	this.shootEnd = shootEnd;
}
   
   
}
