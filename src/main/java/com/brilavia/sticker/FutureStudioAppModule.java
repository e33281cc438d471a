package com.brilavia.sticker;

import d.d.a.r.a_2;

public class FutureStudioAppModule extends a_2{
}
