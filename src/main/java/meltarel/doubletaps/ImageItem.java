/*
 * Holds one image file path, read by ImageAdapter for each row.
 */
package meltarel.doubletaps;

 public class ImageItem {

     public ImageItem(String path) {
         this.path = path;
     }

     String path;

     public String getPath() {
         return path;
     }
 }
