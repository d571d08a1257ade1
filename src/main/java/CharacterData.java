/**
 * Holds the fixed per-character tables and the shared action codes that Fighter reads. Each
 * per-character array has eight entries, indexed by the same character index 0 to 7. Fighter uses
 * that index to look up stats, sprite frame bounds, damage and AI move choices, and uses the MOVE_
 * codes as its action states.
 */
public class CharacterData
{

   
   /**
    * Folder names that loadCharacter turns into the /images/players/<name>.png and <name>_s.png
    * paths.
    */
   public static final String[] characterFolders;
   public static final String[] displayNames;
   /**
    * Forward x offset where the projectile spawns; 0 also makes the projectile travel vertically
    * instead of sideways.
    */
   public static final int[] effectOffsetX;
   /**
    * [character][0][pose] is the x where a pose frame starts in the character's sheet, and
    * [character][1][pose] is its width; each start is the previous start plus its width, e.g.
    * character 0 pose 2 starts at 15 + 15 = 30.
    */
   public static final int[][][] frameOffsets;
   public static final int[] effectStartHeight;
   public static final int[] maxHealth;
   /**
    * Rows are attack actions 5 to 8 minus 5, columns are characters; character 0 using action 7 on
    * the ground deals row 2, which is 20.
    */
   public static final int[][] groundAttackDamage;
   /**
    * Same layout, used when the attacker's heightOffset is above 0; character 0 using action 7 in
    * the air deals 25.
    */
   public static final int[][] airAttackDamage;
   /**
    * Ticks a mid-jump dodge lasts; Fighter also uses ten times this as the jump's turning height,
    * so 5 gives 50.
    */
   public static final byte[] dodgeFrames;
   /**
    * Fighter moves twice this per walking tick.
    */
   public static final byte[] stepDistances;
   /**
    * Damage dealt by the projectile started during action 12.
    */
   public static final byte[] superDamage;
   public static final int SPRITE_SIZE = 8;
   /**
    * Screen y of height 0; toScreenY subtracts half the height from it.
    */
   public static final int GROUND_Y = 92;
   public static final int WALL_DISTANCE = 80;
   public static final byte MOVE_NONE = 0;
   public static final byte MOVE_WALK_LEFT = 1;
   public static final byte MOVE_WALK_RIGHT = 2;
   public static final byte MOVE_JUMP = 3;
   public static final byte MOVE_CROUCH = 4;
   public static final byte MOVE_PUNCH_KEY3 = 5;
   public static final byte MOVE_PUNCH_KEY1 = 6;
   public static final byte MOVE_KICK_KEY9 = 7;
   public static final byte MOVE_KICK_KEY7 = 8;
   public static final byte MOVE_DODGE_LEFT = 9;
   public static final byte MOVE_DODGE_RIGHT = 10;
   public static final byte MOVE_HIT = 11;
   public static final byte MOVE_SUPER = 12;
   /**
    * When in reach, the AI picks a row uniformly at random, and the entry in its character's
    * column is the action it takes; 0 means no action, so character 0 idles on 2 of the 16 rows.
    */
   public static final byte[][] moveTable;
   /**
    * Modulus for the AI's jump roll when out of reach; the roll succeeds when the random int
    * leaves remainder 0, about once in this many tries.
    */
   public static final byte[] aiJumpOdds;
   public static final int DEFAULT_DISTANCE = 20;

   static {
      characterFolders = new String[] { "mike", "kate", "vong", "rino", "jane", "crock", "agawa", "freak" };
      displayNames = new String[] { "Naru", "Sasu", "Saku", "Kaka", "Rock", "Gaara", "Oroch", "Neji " };
      effectOffsetX = new int[] { 26, 0, 15, 30, 22, 28, 12, 19 };
      frameOffsets = new int[][][] { { { 0, 15, 30, 42, 62, 80, 102, 126, 138, 150, 166, 188 }, { 15, 15, 12, 20, 18, 22, 24, 12, 12, 16, 22, 13 } }, { { 0, 13, 26, 37, 60, 76, 97, 116, 129, 141, 158, 169 }, { 13, 13, 11, 23, 16, 21, 19, 13, 12, 17, 11, 13 } }, { { 0, 21, 40, 55, 76, 96, 119, 140, 157, 172, 187, 206 }, { 21, 19, 15, 21, 20, 23, 21, 17, 15, 15, 19, 17 } }, { { 0, 15, 30, 43, 63, 81, 103, 127, 139, 151, 163, 177 }, { 15, 15, 13, 20, 18, 22, 24, 12, 12, 12, 14, 13 } }, { { 0, 14, 27, 41, 63, 80, 102, 121, 135, 145, 159, 177 }, { 14, 13, 14, 22, 17, 22, 19, 14, 10, 14, 18, 13 } }, { { 0, 19, 41, 57, 82, 107, 134, 158, 177, 193, 211, 228 }, { 19, 22, 16, 25, 25, 27, 24, 19, 16, 18, 17, 19 } }, { { 0, 18, 38, 58, 82, 108, 132, 156, 173, 189, 205, 222 }, { 18, 20, 20, 24, 26, 24, 24, 17, 16, 16, 17, 20 } }, { { 0, 21, 44, 63, 89, 113, 134, 157, 172, 186, 204, 226 }, { 21, 23, 19, 26, 24, 21, 23, 15, 14, 18, 22, 20 } } };
      effectStartHeight = new int[] { 34, 68, 34, 34, 36, 40, 16, 38 };
      maxHealth = new int[] { 100, 100, 85, 85, 80, 80, 125, 125 };
      groundAttackDamage = new int[][] { { 8, 8, 15, 15, 8, 26, 20, 20 }, { 5, 5, 10, 10, 5, 22, 15, 15 }, { 20, 20, 17, 17, 26, 8, 10, 10 }, { 15, 15, 14, 14, 22, 5, 7, 7 } };
      airAttackDamage = new int[][] { { 15, 15, 17, 17, 15, 25, 25, 25 }, { 10, 10, 15, 15, 10, 20, 20, 20 }, { 25, 25, 20, 20, 30, 15, 18, 18 }, { 20, 20, 16, 16, 25, 10, 13, 13 } };
      dodgeFrames = new byte[] { 5, 5, 4, 4, 4, 3, 3, 3 };
      stepDistances = new byte[] { 5, 5, 5, 5, 4, 4, 4, 4 };
      superDamage = new byte[] { 25, 25, 25, 25, 20, 20, 20, 20 };
      moveTable = new byte[][] { { 3, 3, 3, 3, 3, 3, 4, 4 }, { 3, 3, 3, 3, 4, 4, 4, 4 }, { 3, 3, 4, 4, 4, 4, 4, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4 }, { 5, 5, 5, 5, 5, 5, 5, 5 }, { 5, 5, 6, 5, 6, 5, 5, 5 }, { 6, 6, 6, 6, 6, 6, 6, 5 }, { 6, 6, 7, 7, 7, 7, 6, 5 }, { 7, 7, 7, 7, 7, 7, 6, 6 }, { 7, 7, 8, 7, 8, 7, 6, 7 }, { 8, 8, 8, 8, 8, 8, 7, 7 }, { 8, 8, 8, 8, 8, 8, 7, 7 }, { 8, 8, 8, 8, 7, 0, 0, 0 }, { 7, 7, 8, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 } };
      aiJumpOdds = new byte[] { 4, 4, 5, 5, 6, 6, 10, 10 };
   }
}
