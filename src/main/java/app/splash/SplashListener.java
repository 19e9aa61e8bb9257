/*
 * Callback contract through which a SplashScreen reports a loaded ad or a failure.
 */
package app.splash;

public interface SplashListener
{
	public void onReady( SplashScreen splashScreen );
	public void onError( SplashScreen splashScreen, SplashError error );
}
