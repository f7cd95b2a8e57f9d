/*
 * Extends BaseWebViewActivity and overrides two hooks with fixed answers: protocol parsing always
 * returns true and URL-loading override always returns false.
 */
package com.ralroren.babamaidoctor.webview;

import java.io.UnsupportedEncodingException;

public class DoctorWebViewActivity extends BaseWebViewActivity {

         /**
          * Both arguments are ignored and nothing is parsed, so this override never throws the
          * declared UnsupportedEncodingException.
          */
         @Override
         protected boolean parseBBMprotocol(String proto, String url) throws UnsupportedEncodingException {
                   return true;
         }

         /**
          * Takes no arguments, so its result cannot depend on the URL being loaded.
          */
         @Override
         protected boolean onShouldOverrideUrlLoading() {
                   return false;
         }

}
