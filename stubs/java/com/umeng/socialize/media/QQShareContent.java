// Stand-in for the Umeng share SDK, which no registry here serves: a share to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
