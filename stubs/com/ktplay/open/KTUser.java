// Stand-in for a KTPlay community user.
package com.ktplay.open;

public class KTUser {
    String nickname;
}
