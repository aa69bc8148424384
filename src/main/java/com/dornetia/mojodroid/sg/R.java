package com.dornetia.mojodroid.sg;

public final class R {
}
