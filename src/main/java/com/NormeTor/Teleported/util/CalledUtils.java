/*
 * Maps a points total onto seven tiers whose inclusive upper bounds are 100, 300, 700, 1300, 2000
 * and 3000. getCalled gives the tier number, getArgs the progress and span within the tier, and
 * getBaifen their ratio. The three copies of these bounds must change together.
 */
package com.NormeTor.Teleported.util;

public class CalledUtils {
	public static int getCalled(int points){
		if(points < 0) return 0;
		if(points <= 100)	{
			return 1;
		}
		else if(points <= 300){
			return 2;
		}
		else if(points <= 700){
			return 3;
		}
		else if(points <= 1300){
			return 4;
		}
		else if(points <= 2000){
			return 5;
		}
		else if(points <= 3000){
			return 6;
		}
		return 7;
	}
	
	/**
	 * For example, 450 gives {150, 400} in tier 3. Above 3000 the span is 2000 and progress is
	 * capped at 2000, so 6000 gives {2000, 2000}. Negative points give null.
	 */
	public static int[] getArgs(int points){
		if(points < 0) return null;
		int[] args = new int[2];
		if(points <= 100)	{
			args[0] = points;
			args[1] = 100;
		}
		else if(points <= 300){
			args[0] = points - 100;
			args[1] = 200;
		}
		else if(points <= 700){
			args[0] = points - 300;
			args[1] = 400;
		}
		else if(points <= 1300){
			args[0] = points - 700;
			args[1] = 600;
		}
		else if(points <= 2000){
			args[0] = points - 1300;
			args[1] = 700;
		}
		else if(points <= 3000){
			args[0] = points - 2000;
			args[1] = 1000;
		}else{
			args[0] = points - 3000;
			args[1] = 2000;
			if(args[0] > 2000)
				args[0] = 2000;
		}
		
		
		return args;
	}
	
	/**
	 * Equals progress divided by span from getArgs, so 450 gives 0.375; the top tier is capped at
	 * 1.
	 */
	public static double getBaifen(int points){
		if(points < 0) return 0;
		double result = 0;
		if(points <= 100)	{
			result = (double)points/100;
		}
		else if(points <= 300){
			result = (double)(points - 100)/200;
		}
		else if(points <= 700){
			result = (double)(points - 300)/400;
		}
		else if(points <= 1300){
			result = (double)(points - 700)/600;
		}
		else if(points <= 2000){
			result = (double)(points - 1300)/700;
		}
		else if(points <= 3000){
			result = (double)(points - 2000)/1000;
		}
		else{
			result = (double)(points - 3000)/2000;
			if(result > 1)
				result = 1;
		}
		
		return result;
	}
}
