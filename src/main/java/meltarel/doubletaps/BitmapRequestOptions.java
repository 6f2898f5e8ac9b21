package meltarel.doubletaps;

import android.graphics.Bitmap;

import com.bumptech.glide.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.load.q.d.l;
import com.bumptech.glide.r.a_2;
import com.bumptech.glide.r.f_2;

/**
 * Options subclass whose overrides only cast super's result, so chained calls keep the
 * BitmapRequestOptions type. Any new override must follow the same pattern, or chaining falls back
 * to the base type.
 */
public final class BitmapRequestOptions extends f_2 implements Cloneable {
     @Override
     public BitmapRequestOptions X() {
         return (BitmapRequestOptions)super.X();
     }

     @Override
     public BitmapRequestOptions Y() {
         return (BitmapRequestOptions)super.Y();
     }

     @Override
     public BitmapRequestOptions Z() {
         return (BitmapRequestOptions)super.Z();
     }

     @Override
     public BitmapRequestOptions c0(int i, int i2) {
         return (BitmapRequestOptions)super.c0(i, i2);
     }

     @Override
     public BitmapRequestOptions d0(g g) {
         return (BitmapRequestOptions)super.d0(g);
     }

     @Override
     public <Y> BitmapRequestOptions h0(h<Y> h, Y y) {
         return (BitmapRequestOptions)super.h0(h, y);
     }

     @Override
     public BitmapRequestOptions i0(com.bumptech.glide.load.g g) {
         return (BitmapRequestOptions)super.i0(g);
     }

     @Override
     public BitmapRequestOptions j0(float f) {
         return (BitmapRequestOptions)super.j0(f);
     }

     @Override
     public BitmapRequestOptions k0(boolean z) {
         return (BitmapRequestOptions)super.k0(z);
     }

     @Override
     public BitmapRequestOptions l0(m<Bitmap> m) {
         return (BitmapRequestOptions)super.l0(m);
     }

     @Override
     public BitmapRequestOptions p0(boolean z) {
         return (BitmapRequestOptions)super.p0(z);
     }

     @Override
     public BitmapRequestOptions c(a_2<?> a) {
         return (BitmapRequestOptions)super.c(a);
     }

     @Override
     public BitmapRequestOptions d() {
         return (BitmapRequestOptions)super.d();
     }

     /**
      * The cast works because clone goes through super.clone, which keeps the runtime class.
      */
     @Override
     public BitmapRequestOptions clone() {
         return (BitmapRequestOptions)super.clone();
     }

     @Override
     public BitmapRequestOptions f(Class<?> cls) {
         return (BitmapRequestOptions)super.f(cls);
     }

     @Override
     public BitmapRequestOptions g(j jVar) {
         return (BitmapRequestOptions)super.g(jVar);
     }

     @Override
     public BitmapRequestOptions i(l lVar) {
         return (BitmapRequestOptions)super.i(lVar);
     }

     /**
      * Unlike the others, this ignores super's return value and always hands back this instance.
      */
     @Override
     public BitmapRequestOptions W() {
         super.W();
         return this;
     }
 }
