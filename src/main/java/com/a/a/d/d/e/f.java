/*
 * Applies one of two transformations to a combined value holding a Bitmap part and a b_2 part, and
 * rebuilds the wrapper only when the chosen transformation returns a different object. The public
 * constructor derives the b_2 transformation from the Bitmap one plus a pool, while the
 * package-private one takes both ready-made.
 */
package com.a.a.d.d.e;

import android.graphics.Bitmap;

import com.a.a.d.b.k;

public class f
  implements com.a.a.d.g<a_2>
{
  private final com.a.a.d.g<Bitmap> a;
  private final com.a.a.d.g<com.a.a.d.d.d.b_2> b;

  public f(com.a.a.d.b.a.c_2 bitmapPool, com.a.a.d.g<Bitmap> bitmapTransformation)
  {
    this(bitmapTransformation, new com.a.a.d.d.d.e_2(bitmapTransformation, bitmapPool));
  }

  f(com.a.a.d.g<Bitmap> bitmapTransformation, com.a.a.d.g<com.a.a.d.d.d.b_2> gifTransformation)
  {
    this.a = bitmapTransformation;
    this.b = gifTransformation;
  }

  @Override
  public k<a_2> transform(k<a_2> resource, int width, int height)
  {
    k<Bitmap> bitmapResource = resource.b().b();
    k<com.a.a.d.d.d.b_2> gifResource = resource.b().c();
    // The Bitmap branch wins whenever both parts are present, so the b_2 part is then passed
    // through untouched.
    if ((bitmapResource != null) && (this.a != null))
    {
      k<Bitmap> transformedBitmap = this.a.transform(bitmapResource, width, height);
      // An equal result means nothing changed, so the original is returned instead of a new
      // wrapper.
      if (!bitmapResource.equals(transformedBitmap))
      {
        a_2 wrapper = new a_2(transformedBitmap, resource.b().c());
        resource = new b_2(wrapper);
      }
    }
    else if ((gifResource != null) && (this.b != null))
    {
      k<com.a.a.d.d.d.b_2> transformedGif = this.b.transform(gifResource, width, height);
      if (!gifResource.equals(transformedGif))
      {
        a_2 wrapper = new a_2(resource.b().b(), transformedGif);
        resource = new b_2(wrapper);
      }
    }
    return resource;
  }

  @Override
  public String getId()
  {
    // Only the Bitmap transformation's id is reported, so two instances that differ only in their
    // b_2 transformation give the same id.
    return this.a.getId();
  }
}
