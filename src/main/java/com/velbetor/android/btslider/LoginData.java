package com.velbetor.android.btslider;

public class LoginData
{
	private String user;// 用户名

	private String pwd = "";// 密码

	private boolean login = true;// 目前是否已登录状态

	private int stopRate = 15;//缓停率
	
	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPwd()
	{
		return pwd;
	}

	public void setPwd(String pwd)
	{
		this.pwd = pwd;
	}

	public boolean isLoginNow()
	{
		return login;
	}

	/**
	 * Only the text before the first '#' is compared with pwd. A mismatch also clears the
	 * logged-in flag. An input made only of '#' compares an empty text.
	 */
	public boolean Login(String pswd)
	{
		boolean result = true;
		
		String[] aray = pswd.split("#", -1) ;
		if (pwd.equals(aray[0]))
		{
			login = true;
		} else
		{
			login = false;
			result = false;
		}
		return result;
	}

	public int getStopRate() {
		return stopRate;
	}

	public void setStopRate(int stopRate) {
		this.stopRate = stopRate;
	}


}
