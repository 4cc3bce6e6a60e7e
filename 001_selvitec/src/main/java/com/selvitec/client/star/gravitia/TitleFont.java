/*
 * Turns title text into stroke-drawn letters. A static table maps each character to a polyline
 * spec, and getGlyphs parses a spec into line segments. layout places one Pose per drawable
 * character along a horizontal cursor, and measureWidth and toBitmask derive a total span and a
 * grid-cell mask from that. The static initializer fills the table once and every caller shares
 * it. Lookups uppercase their character, so keys must be registered in uppercase form.
 */
package com.selvitec.client.star.gravitia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TitleFont {
   /**
    * Each value lists strokes separated by "|", and each stroke is a space-separated run of "x,y"
    * grid points.
    */
   private static final Map<Character, String> glyphTable = new HashMap<>();

   /**
    * Replaces any spec already stored for this character; unlike hasGlyph and getGlyphs, the key
    * is not case-folded here.
    */
   public static void registerGlyph(char character, String polyline) {
      glyphTable.put(Character.valueOf(character), polyline);
   }

   public static boolean hasGlyph(char character) {
      return glyphTable.containsKey(Character.toUpperCase(character));
   }

   /**
    * Returns a new list on each call, which is empty for a character with no spec.
    */
   public static List getGlyphs(char character) {
      String spec = glyphTable.get(Character.toUpperCase(character));
      ArrayList glyphs = new ArrayList();
      if (spec == null) {
         return glyphs;
      } else {
         String[] strokes;
         // Each "|"-separated stroke is parsed on its own, so its first segment does not join the
         // previous stroke's last point.
         int strokeCount = (strokes = spec.split("\\|")).length;
         int strokeIndex = 0;

         label43:
         while(true) {
            while(true) {
               if (strokeIndex >= strokeCount) {
                  return glyphs;
               }

               String stroke = strokes[strokeIndex];
               String[] points = stroke.trim().split(" ");
               // Running length along the current stroke, reset to zero for each stroke; for 'L'
               // the segments 0,6→0,0 and 0,0→4,0 get offsets 0 and 6.
               float offset = 0.0F;
               int i = 0;

               while(true) {
                  // Consecutive points form one segment, so a stroke of n points gives n-1
                  // segments, and a repeated point such as "2,0 2,0" gives a zero-length dot.
                  if (i + 1 >= points.length) {
                     ++strokeIndex;
                     continue label43;
                  }

                  String[] start = points[i].split(",");
                  String[] end = points[i + 1].split(",");
                  TitleFont.Glyph glyph = new TitleFont.Glyph(Integer.parseInt(start[0]), Integer.parseInt(start[1]), Integer.parseInt(end[0]), Integer.parseInt(end[1]), offset);
                  glyphs.add(glyph);
                  offset += glyph.getLength();
                  ++i;
               }
            }
         }
      }
   }

   public static List layout(String text) {
      ArrayList poses = new ArrayList();
      float cursor = 0.0F;
      // Uppercasing with Locale.ROOT keeps the keys matched the same way under any default locale.
      String title = text.toUpperCase(Locale.ROOT);

      for(int i = 0; i < title.length(); ++i) {
         char character = title.charAt(i);
         if (!hasGlyph(character)) {
            // A character with no glyph, such as a space, gets no Pose and only moves the cursor
            // 3.2 units.
            cursor += 3.2F;
         } else {
            List glyphs = getGlyphs(character);
            float width = 0.0F;

            TitleFont.Glyph glyph;
            // Width is the largest offset plus length over the segments, which is the longest
            // cumulative stroke length rather than the horizontal extent; for 'L' it is max(6,
            // 6+4) = 10.
            for(Iterator iterator = glyphs.iterator(); iterator.hasNext(); width = Math.max(width, glyph.getOffset() + glyph.getLength())) {
               glyph = (TitleFont.Glyph)iterator.next();
            }

            poses.add(new TitleFont.Pose(character, cursor, glyphs, width));
            // Every drawn character advances the cursor by a fixed 5.6, whatever its computed
            // width.
            cursor += 5.6F;
         }
      }

      return poses;
   }

   public static float measureWidth(String text) {
      List poses = layout(text);
      // The span ends 4.0 past the last drawn character's offset, so trailing unmapped characters
      // add nothing; "AB" gives 5.6 + 4.0 = 9.6, and text with nothing drawable gives 0.
      return poses.isEmpty() ? 0.0F : ((TitleFont.Pose)poses.get(poses.size() - 1)).getOffset() + 4.0F;
   }

   public static long toBitmask(TitleFont.Pose pose) {
      long mask = 0L;
      Iterator iterator = pose.getGlyphs().iterator();

      while(iterator.hasNext()) {
         TitleFont.Glyph glyph = (TitleFont.Glyph)iterator.next();
         // The step count is the larger of the two deltas, so each step moves at most one cell
         // along the longer axis.
         int steps = Math.max(Math.abs(glyph.getX2() - glyph.getX1()), Math.abs(glyph.getY2() - glyph.getY1()));

         for(int i = 0; i <= steps; ++i) {
            // Integer division truncates: the segment 0,0→4,2 takes 4 steps and marks (0,0),
            // (1,0), (2,1), (3,1), (4,2).
            int x = glyph.getX1() + (steps == 0 ? 0 : (glyph.getX2() - glyph.getX1()) * i / steps);
            int y = glyph.getY1() + (steps == 0 ? 0 : (glyph.getY2() - glyph.getY1()) * i / steps);
            // Cells are numbered row by row on a 5-wide grid; the registered specs keep x in 0..4
            // and y in 0..6, so the highest index is 4 + 6*5 = 34, within a long's 64 bits.
            int cell = x + y * 5;
            mask |= 1L << cell;
         }
      }

      return mask;
   }

   static {
      // Points lie on a 5-column by 7-row grid where row 6 is the top of a letter (T's bar) and
      // row 0 the foot (L's base).
      registerGlyph('A', "0,0 0,4 2,6 4,4 4,0|0,2 4,2");
      registerGlyph('B', "0,0 0,6 3,6 4,5 4,4 3,3 0,3|3,3 4,2 4,1 3,0 0,0");
      registerGlyph('C', "4,6 1,6 0,5 0,1 1,0 4,0");
      registerGlyph('D', "0,0 0,6 2,6 4,4 4,2 2,0 0,0");
      registerGlyph('E', "4,6 0,6 0,0 4,0|0,3 3,3");
      registerGlyph('F', "4,6 0,6 0,0|0,3 3,3");
      registerGlyph('G', "4,5 3,6 1,6 0,5 0,1 1,0 3,0 4,1 4,3 2,3");
      registerGlyph('H', "0,0 0,6|4,0 4,6|0,3 4,3");
      registerGlyph('I', "2,0 2,6|1,6 3,6|1,0 3,0");
      registerGlyph('J', "1,6 4,6|3,6 3,1 2,0 1,0 0,1");
      registerGlyph('K', "0,0 0,6|4,6 1,3 4,0|0,3 1,3");
      registerGlyph('L', "0,6 0,0 4,0");
      registerGlyph('M', "0,0 0,6 2,4 4,6 4,0");
      registerGlyph('N', "0,0 0,6 4,2|4,0 4,6");
      registerGlyph('O', "1,0 0,1 0,5 1,6 3,6 4,5 4,1 3,0 1,0");
      registerGlyph('P', "0,0 0,6 3,6 4,5 4,4 3,3 0,3");
      registerGlyph('Q', "1,0 0,1 0,5 1,6 3,6 4,5 4,1 3,0 1,0|2,2 4,0");
      registerGlyph('R', "0,0 0,6 3,6 4,5 4,4 3,3 0,3|2,3 4,1 4,0");
      registerGlyph('S', "4,5 3,6 1,6 0,5 0,4 1,3 3,3 4,2 4,1 3,0 1,0 0,1");
      registerGlyph('T', "0,6 4,6|2,6 2,0");
      registerGlyph('U', "0,6 0,1 1,0 3,0 4,1 4,6");
      registerGlyph('V', "0,6 0,2 2,0 4,2 4,6");
      registerGlyph('W', "0,6 0,0 2,2 4,0 4,6");
      registerGlyph('X', "0,6 0,5 2,3 4,5 4,6|0,0 0,1 2,3 4,1 4,0");
      registerGlyph('Y', "0,6 0,5 2,3 4,5 4,6|2,3 2,0");
      registerGlyph('Z', "0,6 4,6 4,5 0,1 0,0 4,0");
      registerGlyph('0', "1,0 0,1 0,5 1,6 3,6 4,5 4,1 3,0 1,0|1,2 3,4");
      registerGlyph('1', "1,5 2,6 2,0|1,0 3,0");
      registerGlyph('2', "0,5 1,6 3,6 4,5 4,4 0,0 4,0");
      registerGlyph('3', "0,6 4,6 2,4 3,4 4,3 4,1 3,0 1,0 0,1");
      registerGlyph('4', "3,0 3,6 0,3 0,2 4,2");
      registerGlyph('5', "4,6 0,6 0,3 3,3 4,2 4,1 3,0 0,0");
      registerGlyph('6', "4,6 1,6 0,5 0,1 1,0 3,0 4,1 4,2 3,3 0,3");
      registerGlyph('7', "0,6 4,6 4,5 1,2 1,0");
      registerGlyph('8', "1,3 0,4 0,5 1,6 3,6 4,5 4,4 3,3 1,3 0,2 0,1 1,0 3,0 4,1 4,2 3,3");
      registerGlyph('9', "0,0 3,0 4,1 4,5 3,6 1,6 0,5 0,4 1,3 4,3");
      registerGlyph('-', "1,3 3,3");
      registerGlyph('·', "2,3 2,3");
      registerGlyph('.', "2,0 2,0");
      registerGlyph('!', "2,6 2,2|2,0 2,0");
      registerGlyph('?', "0,5 1,6 3,6 4,5 4,4 2,2 2,1|2,0 2,0");
      registerGlyph('\'', "2,6 2,4");
      registerGlyph('&', "4,0 1,3 0,4 0,5 1,6 2,6 3,5 3,4 0,1 1,0 3,0 4,1");
   }

   /**
    * Placement of one drawable character, holding its cursor position, parsed segments and the
    * stroke-length width that layout computed.
    */
   public static final class Pose {
      public final char character;
      public final float offset;
      public final List<Glyph> glyphs;
      public final float width;
      /** Added to 1 to rate this letter's wobble in the railgun title; 0 keeps the base rate. */
      public float jitter;

      public Pose(char character, float offset, List<Glyph> glyphs, float width) {
         this.character = character;
         this.offset = offset;
         this.glyphs = glyphs;
         this.width = width;
      }

      public final char getCharacter() {
         return this.character;
      }

      public final float getOffset() {
         return this.offset;
      }

      public final List<Glyph> getGlyphs() {
         return this.glyphs;
      }

      public final float getWidth() {
         return this.width;
      }
   }

   /**
    * One straight segment between integer grid points, where offset is the distance along its
    * stroke at which it starts.
    */
   public static final class Glyph {
      public final int x1;
      public final int y1;
      public final int x2;
      public final int y2;
      public final float offset;

      public Glyph(int x1, int y1, int x2, int y2, float offset) {
         this.x1 = x1;
         this.y1 = y1;
         this.x2 = x2;
         this.y2 = y2;
         this.offset = offset;
      }

      public final int getX1() {
         return this.x1;
      }

      public final int getY1() {
         return this.y1;
      }

      public final int getX2() {
         return this.x2;
      }

      public final int getY2() {
         return this.y2;
      }

      public final float getOffset() {
         return this.offset;
      }

      /**
       * Euclidean length, so a repeated point gives 0 and 0,0→4,4 gives about 5.66.
       */
      public final float getLength() {
         return (float)Math.hypot(this.x2 - this.x1, this.y2 - this.y1);
      }
   }
}
