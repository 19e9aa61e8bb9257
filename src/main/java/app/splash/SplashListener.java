package app.splash;

public interface SplashListener
{
	public void onReady( SplashScreen SplashScreen );
	public void onError( SplashScreen SplashScreen, SplashError error );
}
