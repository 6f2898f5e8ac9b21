/*
 * Pairs a file path with an integer index; the index is fixed after construction, while path stays
 * writable within the package.
 */
package meltarel.doubletaps;

 public class IndexedPath {
     private int index;
     String path;

     IndexedPath(int index, String path) {
         this.index = index;
         this.path = path;
     }
     public int getIndex() {
         return index;
     }

     public String getPath() {
         return path;
     }
 }
