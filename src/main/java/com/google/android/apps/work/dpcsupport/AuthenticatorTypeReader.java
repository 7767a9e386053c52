/*
 * Builds a map from account type to package name for the authenticator services installed on the
 * device. queryAuthenticatorTypes finds every service that handles the authenticator intent and
 * opens its authenticator meta-data XML. readAuthenticatorType walks that XML to the
 * account-authenticator element, and readStringAttribute decodes its accountType attribute with
 * the owning package's resources. A service whose XML fails to parse, or whose package cannot be
 * found, is logged and left out of the map.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AuthenticatorTypeReader {

  /**
   * Requests a one-element attribute array, so index 0 always holds the requested attribute. A
   * missing or non-string value yields null, and the TypedArray is recycled on every path.
   */
  private static String readStringAttribute(Resources resources,
      AttributeSet attributeSet, int attributeId) {
    TypedArray styledAttributes = resources.obtainAttributes(attributeSet,
        new int[] {attributeId});
    try {
      TypedValue typedValue = styledAttributes.peekValue(0);
      CharSequence value = null;
      if (typedValue != null && typedValue.type == TypedValue.TYPE_STRING) {
        // A nonzero resource id means the value came from a string resource, so it is looked up in
        // the package's resources; otherwise the literal text is used.
        if (typedValue.resourceId != 0) {
          value = resources.getString(typedValue.resourceId);
        } else {
          value = typedValue.string;
        }
      }
      return value != null ? value.toString() : null;
    } finally {
      styledAttributes.recycle();
    }
  }

  /**
   * Stops at the first account-authenticator start tag and returns its accountType, or null if the
   * document ends without one. The package's Resources are fetched only once the tag is found,
   * which is where NameNotFoundException can arise.
   */
  private static String readAuthenticatorType(PackageManager packageManager,
      XmlResourceParser xmlResourceParser, String packageName)
          throws NameNotFoundException, IOException, XmlPullParserException {
    Resources resources;
    while (xmlResourceParser.next() != XmlPullParser.END_DOCUMENT) {
      if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG
          && xmlResourceParser.getName().equals(
              "account-authenticator")) {
        resources = packageManager.getResourcesForApplication(packageName);
        return readStringAttribute(resources, Xml.asAttributeSet(xmlResourceParser),
            android.R.attr.accountType);
      }
    }
    return null;
  }

  /**
   * Returns a map of (accountType -> packageName) for all authenticator
   * services installed on the device.
   */
  public Map queryAuthenticatorTypes(Context context) {
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent("android.accounts.AccountAuthenticator");
    List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent,
        PackageManager.GET_META_DATA);
    if (resolveInfoList == null) {
      Log.e("dpcsupport", "Unable to query authenticator types");
      return Collections.emptyMap();
    }
    Map<String, String> types = new HashMap<String, String>();
    for (ResolveInfo resolveInfo : resolveInfoList) {
      XmlResourceParser xmlResourceParser =
          resolveInfo.serviceInfo.loadXmlMetaData(packageManager,
              "android.accounts.AccountAuthenticator");
      if (xmlResourceParser != null) {
        String accountType = null;
        String packageName = resolveInfo.serviceInfo.packageName;
        try {
          accountType =
              readAuthenticatorType(packageManager, xmlResourceParser, packageName);
          // When several services declare the same account type, only the last one seen stays in
          // the map.
          types.put(accountType, packageName);
        } catch (IOException | XmlPullParserException e) {
          Log.e("dpcsupport", "Unable to parse authenticator type", e);
        } catch (NameNotFoundException e) {
          Log.e("dpcsupport", "Application does not exist", e);
        } finally {
          xmlResourceParser.close();
        }
      }
    }
    return types;
  }

}
