/*
 * Holds the data of one app card. The fields are set in the constructor and read through the
 * getters, but they are package-private, so code in the same package can also write them.
 */
package meltarel.doubletaps;

 /**
  * One app card: logo resource, title, description and the store package it opens.
  */
 public class AppItem {

     public AppItem(int logo, String title, String description, String packageName) {
         this.logo = logo;
         this.title = title;
         this.description = description;
         this.packageName = packageName;
     }

     /**
      * logo is a resource id, not image data.
      */
     int logo;
     String title;
     String description;
     String packageName;

     public int getLogo() {
         return logo;
     }

     public String getTitle() {
         return title;
     }

     public String getDescription() {
         return description;
     }

     public String getPackageName() {
         return packageName;
     }
 }
