/*
 * Posts the text passed as the "msg" extra to Twitter through twitter4j's OAuth flow. setTwitter
 * runs on a worker thread: it builds a client from the consumer keys in resources, gets a request
 * token for the callback URL, and launches TwitterWebActivity with the authentication URL. When
 * that screen returns result code 2 with the verifier, onActivityResult exchanges it for an access
 * token on another thread and posts the status. Any other result, or a TwitterException, just
 * finishes.
 */
package com.calledor.ok114;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import com.calledor.constant.Constant;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterActivity extends Activity {

    private TwitterFactory twitterFactory;
    /**
     * Static and assigned by the setTwitter thread, then read in onActivityResult; that read
     * depends on setTwitter having finished before the web screen returns.
     */
    private static Twitter twitter;
    private static RequestToken requestToken;
    private String mMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setTwitter();
    }

    private void init() {
        mMsg = getIntent().getStringExtra("msg");

        // Turns off StrictMode's thread checks for the calling thread by permitting everything.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
    }

    private void setTwitter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
                configurationBuilder.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
                configurationBuilder.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret_key));
                Configuration configuration = configurationBuilder.build();
                twitterFactory = new TwitterFactory(configuration);
                twitter = twitterFactory.getInstance();

                try {
                    requestToken = twitter.getOAuthRequestToken(getString(R.string.twitter_callback_url));
                    Intent intent = new Intent(TwitterActivity.this, TwitterWebActivity.class);
                    intent.putExtra("URL", requestToken.getAuthenticationURL());
                    startActivityForResult(intent, Constant.REQUEST_CODE_TWITTER);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 matches the result code TwitterWebActivity sets when it reaches the callback. A back
        // press returns another code, so the activity just closes.
        if (resultCode != 2) {
            finish();
        } else {
            // Read under the same resource key that TwitterWebActivity used to store the verifier.
            final String oauthVerifier = (String) data.getExtras().get(getString(R.string.pref_oauth_verifier));
            new Thread(new Runnable() {
                public void run() {
                    try {
                        AccessToken accessToken = twitter.getOAuthAccessToken(oauthVerifier);
                        // A fresh Twitter instance bound to the access token posts mMsg; both
                        // branches finish the activity.
                        twitterFactory.getInstance(accessToken).updateStatus(mMsg);
                        finish();
                    } catch(TwitterException e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }).start();
        }
    }
}
