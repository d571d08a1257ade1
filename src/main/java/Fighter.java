/*
 * Models one fighter in a two-fighter match run by FightCanvas: its action state machine,
 * movement, jump arc, attacks, projectile and drawing. Player input or the AI calls setAction,
 * which refuses new actions while a crouch, attack, dodge, recovery or super timer runs. update
 * advances those timers by one step per call, moves the fighter, resolves hits through
 * tryHitOpponent and receiveHit, and lets the computer fighter choose actions through
 * chooseAiAction. The opponent is taken from the canvas: the right fighter for the player, the
 * left one for the computer. paint and paintEffect draw from the state that update leaves.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter
{

   
   private FightCanvas game;
   private byte characterIndex;
   public static final byte ACTION_STAND = 0;
   public static final byte ACTION_WALK_LEFT = CharacterData.MOVE_WALK_LEFT;
   public static final byte ACTION_WALK_RIGHT = CharacterData.MOVE_WALK_RIGHT;
   public static final byte ACTION_JUMP = CharacterData.MOVE_JUMP;
   public static final byte ACTION_CROUCH = CharacterData.MOVE_CROUCH;
   public static final byte ACTION_PUNCH_KEY3 = CharacterData.MOVE_PUNCH_KEY3;
   public static final byte ACTION_PUNCH_KEY1 = CharacterData.MOVE_PUNCH_KEY1;
   public static final byte ACTION_KICK_KEY9 = CharacterData.MOVE_KICK_KEY9;
   public static final byte ACTION_KICK_KEY7 = CharacterData.MOVE_KICK_KEY7;
   public static final byte ACTION_DODGE_LEFT = CharacterData.MOVE_DODGE_LEFT;
   public static final byte ACTION_DODGE_RIGHT = CharacterData.MOVE_DODGE_RIGHT;
   public static final byte ACTION_HIT = CharacterData.MOVE_HIT;
   public static final byte ACTION_SUPER = CharacterData.MOVE_SUPER;
   private static final byte STATE_LIMIT = 10;
   /**
    * Ticks left in a crouch; update sets it to 10, and like the other timers it blocks setAction
    * until it reaches 0.
    */
   private byte crouchTimer;
   private static final byte FIRST_TICK = 4;
   /**
    * Ticks left in an attack pose; update sets it to 4 when an attack state is first processed.
    */
   private byte attackTimer;
   private byte dodgeTimer;
   /**
    * Dodges used in the current jump; a jump resets it to 0, so only one dodge is allowed per
    * jump.
    */
   private int airDodgeCount;
   private static final byte MIN_STEP_FRAMES = 4;
   /**
    * Set to 4 by a hit; when it runs out the fighter stands again, or the canvas is notified if
    * health is 0.
    */
   private byte recoveryTimer;
   private static final byte MAX_JUMP_FRAMES = 6;
   /**
    * Ticks left in the super pose, set to 6; the projectile starts when 3 remain.
    */
   private byte superTimer;
   private Image bodyImage;
   /**
    * Column into CharacterData.frameOffsets that selects the pose frame drawn by paint.
    */
   private int poseIndex;
   /**
    * 0 draws the sheet as is, and FLIP_HORIZONTAL mirrors it.
    */
   private int drawFlags;
   /**
    * World x; toScreenX halves it and centres it on the screen.
    */
   private int positionX;
   /**
    * Height above the ground; 0 means standing on it.
    */
   private int heightOffset;
   /**
    * Added to heightOffset while airborne: positive rises, and it is negated at the top of the
    * arc.
    */
   private int verticalSpeed;
   private int actionState;
   /**
    * update sets this to true when the opponent's x is at or above this fighter's x.
    */
   private boolean facingRight;
   private boolean isComputer;
   private int health;
   /**
    * Damage of the last hit, shown above the fighter in fight index 0 until damageFlashTimer runs
    * out.
    */
   private int lastHitDamage;
   private static final int ATTACK_RANGE = 20;
   private int damageFlashTimer;
   private Image silhouetteImage;
   private static final int HALF_FRAME_COUNT = 2;
   /**
    * Alternates between 0 and 1 to pick the top or bottom half of the silhouette image.
    */
   private int effectFrame;
   private int effectX;
   private int effectY;
   private int effectVelocityX;
   private int effectVelocityY;
   private boolean effectActive;
   /**
    * Base ticks between AI decisions: the easy value first, the other mode second.
    */
   private static final byte[] AI_DECISION_PERIOD = { 4, 2 };
   /**
    * Frame count at the last startSuperCharge, measured against by isSuperCharged.
    */
   private int superChargeStart;
   /**
    * While set, hits still register but take no health, and no shadow is drawn.
    */
   private boolean invisible;
   /**
    * Set only on dodge ticks 3 and 1, when paint draws this character's row of playersImage
    * instead of the body sheet.
    */
   private boolean useSpecialArt;

   public Fighter(final FightCanvas game, final boolean isComputer) {
      this.game = game;
      this.isComputer = isComputer;
   }

   /**
    * Runs the garbage collector before and after loading the body sheet and its _s sheet; a load
    * failure is only printed, and reset then runs anyway to apply this character's stats.
    */
   public void loadCharacter(final byte characterIndex) {
      this.characterIndex = characterIndex;
      System.gc();
      try {
         this.bodyImage = Image.createImage("/images/players/" + CharacterData.characterFolders[characterIndex] + ".png");
         this.silhouetteImage = Image.createImage("/images/players/" + CharacterData.characterFolders[characterIndex] + "_s.png");
      }
      catch (Exception ex) {
         System.out.println("image error");
      }
      System.gc();
      this.reset();
   }

   /**
    * Prepares a round: full health from maxHealth, on the ground, timers and projectile cleared,
    * and the start position by side, with the computer at x 50 and the player at x -50.
    */
   public void reset() {
      this.poseIndex = 0;
      this.heightOffset = 0;
      this.verticalSpeed = 18;
      this.actionState = ACTION_STAND;
      this.crouchTimer = 0;
      this.attackTimer = 0;
      this.dodgeTimer = 0;
      this.drawFlags = 0;
      this.health = CharacterData.maxHealth[this.getCharacterIndex()];
      this.lastHitDamage = 0;
      this.damageFlashTimer = 0;
      this.superTimer = 0;
      this.effectActive = false;
      this.invisible = false;
      // Starts the super charge count used by trySuper.
      this.startSuperCharge();
      if (this.isComputer) {
         this.setFacingRight();
      }
      else {
         this.setFacingLeft();
      }
   }

   /**
    * Player start: x -50, drawn unmirrored.
    */
   public void setFacingLeft() {
      this.positionX = -50;
      this.facingRight = true;
      this.drawFlags = 0;
   }

   /**
    * Computer start: x 50, drawn mirrored.
    */
   public void setFacingRight() {
      this.positionX = 50;
      this.facingRight = false;
      this.drawFlags = DirectGraphics.FLIP_HORIZONTAL;
   }

   public void startSuperCharge() {
      this.superChargeStart = (int)this.game.getFrameCount();
   }

   public int getSuperChargeStart() {
      return this.superChargeStart;
   }

   public boolean isSuperCharged() {
      // True after more than 20 frames since the last startSuperCharge.
      return this.game.getFrameCount() - this.superChargeStart > 20;
   }

   public int getCharacterIndex() {
      return this.characterIndex;
   }

   public void setHealth(final int health) {
      this.health = health;
   }

   public int getHealth() {
      return this.health;
   }

   public int getLastHitDamage() {
      return this.lastHitDamage;
   }

   public int getActionState() {
      return this.actionState;
   }

   /**
    * ACTION_HIT always goes through; any other action is dropped while a timer runs. During a
    * jump, jump and crouch are dropped, and the first sideways input becomes a dodge lasting
    * dodgeFrames ticks. Later inputs other than stand nudge the fighter 8 toward the facing side:
    * walks stop there, while attacks then take effect in the air.
    */
   public void setAction(int action) {
      if (action != ACTION_HIT) {
         if (this.crouchTimer > 0) {
            return;
         }
         if (this.attackTimer > 0) {
            return;
         }
         if (this.dodgeTimer > 0) {
            return;
         }
         if (this.recoveryTimer > 0) {
            return;
         }
         if (this.superTimer > 0) {
            return;
         }
         if (this.actionState == ACTION_JUMP) {
            if (action == ACTION_JUMP || action == ACTION_CROUCH) {
               return;
            }
            if (action == ACTION_WALK_LEFT && this.airDodgeCount == 0) {
               action = ACTION_DODGE_LEFT;
               this.dodgeTimer = CharacterData.dodgeFrames[this.getCharacterIndex()];
               ++this.airDodgeCount;
            }
            else if (action == ACTION_WALK_RIGHT && this.airDodgeCount == 0) {
               action = ACTION_DODGE_RIGHT;
               this.dodgeTimer = CharacterData.dodgeFrames[this.getCharacterIndex()];
               ++this.airDodgeCount;
            }
            else if (action != ACTION_STAND) {
               this.shiftPosition(8 * (this.facingRight ? 1 : -1));
               // A step after the dodge only nudges: the fighter stays in the jump.
               if (action == ACTION_WALK_LEFT || action == ACTION_WALK_RIGHT) {
                  return;
               }
            }
         }
      }
      // Each of the four attacks plays its own sound, 0 to 3.
      this.actionState = action;
      if (action == ACTION_PUNCH_KEY3) {
         this.game.playSound(0);
      }
      else if (action == ACTION_PUNCH_KEY1) {
         this.game.playSound(1);
      }
      else if (action == ACTION_KICK_KEY9) {
         this.game.playSound(2);
      }
      else if (action == ACTION_KICK_KEY7) {
         this.game.playSound(3);
      }
      // A jump restarts the rise at speed 18 and allows one new dodge.
      if (action == ACTION_JUMP) {
         this.verticalSpeed = 18;
         this.airDodgeCount = 0;
      }
      // Four ticks of recovery block other actions until update ends the hit.
      if (action == ACTION_HIT) {
         this.recoveryTimer = 4;
      }
   }

   public void chooseAiAction() {
      final Fighter leftFighter = this.game.getLeftFighter();
      // Only outside easy mode does the AI try state 12 through trySuper.
      if (!this.game.getGame().isEasy() && this.trySuper()) {
         return;
      }
      // Reach is a sixth of the body sheet width, so with a 240 wide sheet the fighters are in
      // reach when under 40 apart.
      if (Math.abs(leftFighter.getPositionX() - this.getPositionX()) >= this.bodyImage.getWidth() * 2 / 12) {
         // Out of reach, the AI jumps with about a 1 in aiJumpOdds chance when standing or
         // walking; otherwise it walks toward the left fighter. Action 1 moves toward lower x, and
         // mid-jump the same step becomes a dodge.
         if (this.game.random.nextInt() % CharacterData.aiJumpOdds[this.getCharacterIndex()] == 0 && (this.actionState == ACTION_STAND || this.actionState == ACTION_WALK_LEFT || this.actionState == ACTION_WALK_RIGHT)) {
            this.setAction(ACTION_STAND);
            this.setAction(ACTION_JUMP);
         }
         else if (this.actionState == ACTION_STAND) {
            if (leftFighter.getPositionX() < this.getPositionX()) {
               this.setAction(ACTION_WALK_LEFT);
            }
            else {
               this.setAction(ACTION_WALK_RIGHT);
            }
         }
         else if (this.actionState == ACTION_JUMP) {
            if (leftFighter.getPositionX() < this.getPositionX()) {
               this.setAction(ACTION_WALK_LEFT);
            }
            else {
               this.setAction(ACTION_WALK_RIGHT);
            }
         }
      }
      else {
         if (this.actionState == ACTION_WALK_LEFT || this.actionState == ACTION_WALK_RIGHT) {
            this.setAction(ACTION_STAND);
         }
         // The remainder of a negative nextInt is negative, so Math.abs keeps the row index within
         // the 16 rows.
         final byte move = CharacterData.moveTable[Math.abs(this.game.random.nextInt() % CharacterData.moveTable.length)][this.getCharacterIndex()];
         if (move != 0) {
            this.setAction(move);
         }
      }
   }

   /**
    * Advances one step in a fixed order: the damage number fade, the projectile, the jump arc,
    * then the active timer. While a super, crouch or attack timer is still counting, the method
    * returns early, so no movement, AI, facing or push-apart happens on that tick. Otherwise it
    * lets the computer decide, applies the current state's movement and pose, and refreshes
    * facing.
    */
   public void update() {
      this.useSpecialArt = false;
      if (this.damageFlashTimer > 0) {
         if (--this.damageFlashTimer <= 0) {
            this.lastHitDamage = 0;
         }
      }
      // A vertical projectile rises past height 140, jumps to the target's x, descends, and hits
      // when below effectStartHeight within 25 of the target; a sideways one hits within 10.
      // Either kind is dropped below height 0 or more than 500 from the target.
      if (this.effectActive) {
         if (++this.effectFrame >= 2) {
            this.effectFrame = 0;
         }
         this.effectX += this.effectVelocityX;
         this.effectY += this.effectVelocityY;
         Fighter fighter = this.game.getRightFighter();
         if (this.isComputer) {
            fighter = this.game.getLeftFighter();
         }
         if (this.effectVelocityX == 0) {
            if (this.effectVelocityY > 0 && this.effectY > 140) {
               this.effectVelocityY = -this.effectVelocityY;
               this.effectX = fighter.getPositionX();
            }
            if (this.effectVelocityY < 0 && this.effectY < CharacterData.effectStartHeight[this.characterIndex] && Math.abs(this.effectX - fighter.getPositionX()) < 25) {
               this.effectActive = false;
               // Effect damage is the character's superDamage value.
               fighter.receiveHit(CharacterData.superDamage[this.getCharacterIndex()]);
            }
         }
         else if (Math.abs(this.effectX - fighter.getPositionX()) < 10) {
            this.effectActive = false;
            fighter.receiveHit(CharacterData.superDamage[this.getCharacterIndex()]);
         }
         if (this.effectY < 0 || Math.abs(this.effectX - fighter.getPositionX()) > 500) {
            this.effectActive = false;
         }
      }
      // Jump arc, frozen during dodges. With dodgeFrames 5 and speed 18, the heights go 18, 36,
      // 54, turn down because 54 > 50, then 36, 18 and 0, which lands the fighter in stand.
      if ((this.heightOffset > 0 || this.actionState == ACTION_JUMP) && this.actionState != ACTION_DODGE_LEFT && this.actionState != ACTION_DODGE_RIGHT) {
         this.heightOffset += this.verticalSpeed;
         if (this.heightOffset > 10 * CharacterData.dodgeFrames[this.getCharacterIndex()] && this.verticalSpeed > 0) {
            this.verticalSpeed = -this.verticalSpeed;
         }
         else if (this.heightOffset <= 0) {
            this.heightOffset = 0;
            this.setAction(ACTION_STAND);
         }
      }
      if (this.superTimer > 0) {
         --this.superTimer;
         if (this.superTimer == 3) {
            this.startEffect();
         }
         if (this.superTimer != 0) {
            return;
         }
         this.setAction(ACTION_STAND);
      }
      if (this.crouchTimer > 0) {
         --this.crouchTimer;
         if (this.crouchTimer != 0) {
            return;
         }
         this.setAction(ACTION_STAND);
      }
      else if (this.attackTimer > 0) {
         --this.attackTimer;
         if (this.attackTimer != 0) {
            return;
         }
         if (this.heightOffset > 0) {
            this.actionState = ACTION_JUMP;
         }
         else {
            this.setAction(ACTION_STAND);
         }
      }
      else if (this.dodgeTimer > 0) {
         --this.dodgeTimer;
         if (this.dodgeTimer == 0) {
            this.actionState = ACTION_JUMP;
            if (this.verticalSpeed > 0) {
               this.verticalSpeed = -this.verticalSpeed;
            }
         }
      }
      else if (this.recoveryTimer > 0) {
         --this.recoveryTimer;
         if (this.recoveryTimer == 0) {
            if (this.health > 0) {
               this.setAction(ACTION_STAND);
            }
            else if (this.game.getGame().getFightIndex() != 0) {
               this.game.onFighterWon(this);
            }
            else {
               this.setAction(ACTION_STAND);
            }
         }
      }
      if (this.isComputer) {
         // A non-easy fighter at 60 health waits 2 + (100 - 60) / 20 = 4 ticks and decides when
         // the tick % 4 is 3. At 125 health the added term is -25 / 20 = -1, so the non-easy
         // period is 1 and the AI decides every tick.
         final int decisionPeriod = Fighter.AI_DECISION_PERIOD[this.game.getGame().isEasy() ? 0 : 1] + (100 - this.health) / 20;
         if (this.game.getTickCount() % decisionPeriod == decisionPeriod - 1) {
            this.chooseAiAction();
         }
      }
      // Attacks set a 4-tick timer and test for a hit only here on their first tick, since that
      // timer then makes update return early until it ends.
      this.drawFlags = 0;
      if (this.actionState == ACTION_STAND) {
         this.poseIndex = 0;
      }
      else if (this.actionState == ACTION_WALK_LEFT) {
         // Walking moves twice stepDistances per tick and alternates poses 0 and 1.
         this.shiftPosition(-CharacterData.stepDistances[this.getCharacterIndex()] * 2);
         this.poseIndex = ((this.poseIndex == 0) ? 1 : 0);
      }
      else if (this.actionState == ACTION_WALK_RIGHT) {
         this.shiftPosition(CharacterData.stepDistances[this.getCharacterIndex()] * 2);
         this.poseIndex = ((this.poseIndex == 0) ? 1 : 0);
      }
      else if (this.actionState == ACTION_JUMP) {
         this.poseIndex = 2;
      }
      else if (this.actionState == ACTION_PUNCH_KEY3) {
         this.attackTimer = 4;
         this.poseIndex = 3;
         this.tryHitOpponent();
      }
      else if (this.actionState == ACTION_PUNCH_KEY1) {
         this.attackTimer = 4;
         this.poseIndex = 4;
         this.tryHitOpponent();
      }
      else if (this.actionState == ACTION_KICK_KEY9) {
         this.attackTimer = 4;
         this.poseIndex = 5;
         this.tryHitOpponent();
      }
      else if (this.actionState == ACTION_KICK_KEY7) {
         this.attackTimer = 4;
         this.poseIndex = 6;
         this.tryHitOpponent();
      }
      else if (this.actionState == ACTION_CROUCH) {
         this.crouchTimer = 10;
         this.poseIndex = 7;
      }
      else if (this.actionState == ACTION_DODGE_LEFT) {
         this.shiftPosition(-20);
         this.poseIndex = 8;
         // On dodge countdown ticks 3 and 1, paint draws the playersImage row instead of the body
         // sheet.
         if (this.dodgeTimer == 3 || this.dodgeTimer == 1) {
            this.useSpecialArt = true;
         }
      }
      else if (this.actionState == ACTION_DODGE_RIGHT) {
         this.shiftPosition(20);
         this.poseIndex = 8;
         if (this.dodgeTimer == 3 || this.dodgeTimer == 1) {
            this.useSpecialArt = true;
         }
      }
      else if (this.actionState == ACTION_HIT) {
         // Knockback of 15 away from the side being faced.
         this.shiftPosition(15 * (this.facingRight ? -1 : 1));
         this.poseIndex = 9;
      }
      else if (this.actionState == ACTION_SUPER) {
         this.superTimer = 6;
         this.poseIndex = 10;
      }
      // FLIP_HORIZONTAL mirrors the sprite
      if (!this.facingRight) {
         this.drawFlags += DirectGraphics.FLIP_HORIZONTAL;
      }
      // Facing is updated after drawFlags was set, so the flip takes effect on the next update.
      if (this.isComputer) {
         if (this.game.getLeftFighter().getPositionX() < this.positionX) {
            this.facingRight = false;
         }
         else {
            this.facingRight = true;
         }
      }
      else if (this.game.getRightFighter().getPositionX() < this.positionX) {
         this.facingRight = false;
      }
      else {
         this.facingRight = true;
      }
      // Only the player is moved: when the fighters are under 15 apart in a stand, jump or walk
      // state, it is pushed 5 away from the computer fighter.
      if ((this.actionState == ACTION_STAND || this.actionState == ACTION_JUMP || this.actionState == ACTION_WALK_LEFT || this.actionState == ACTION_WALK_RIGHT) && Math.abs(this.game.getRightFighter().getPositionX() - this.game.getLeftFighter().getPositionX()) < 15 && !this.isComputer) {
         this.shiftPosition(5 * ((this.positionX > this.game.getRightFighter().getPositionX()) ? 1 : -1));
      }
      Fighter fighter2 = this.game.getRightFighter();
      if (this.isComputer) {
         fighter2 = this.game.getLeftFighter();
      }
      // Once the opponent's health is 0 in a nonzero fight index, this fighter is drawn standing
      // on the ground.
      if (fighter2.getHealth() <= 0 && this.game.getGame().getFightIndex() != 0) {
         this.heightOffset = 0;
         this.poseIndex = 0;
      }
   }

   /**
    * Hits only if the target is within a sixth of the body sheet width, within 50 in height, and
    * standing or walking, so crouching, jumping, attacking or dodging targets are missed. The
    * damage row is actionState - 5, so this is valid only in states 5 to 8.
    */
   public void tryHitOpponent() {
      Fighter fighter = this.game.getRightFighter();
      if (this.isComputer) {
         fighter = this.game.getLeftFighter();
      }
      if (Math.abs(fighter.getPositionX() - this.positionX) < this.bodyImage.getWidth() * 2 / 12 && Math.abs(fighter.getHeightOffset() - this.heightOffset) < 50 && (fighter.getActionState() == ACTION_STAND || fighter.getActionState() == ACTION_WALK_LEFT || fighter.getActionState() == ACTION_WALK_RIGHT)) {
         if (this.heightOffset > 0) {
            fighter.receiveHit((byte)CharacterData.airAttackDamage[this.actionState - 5][this.getCharacterIndex()]);
         }
         else {
            fighter.receiveHit((byte)CharacterData.groundAttackDamage[this.actionState - 5][this.getCharacterIndex()]);
         }
      }
   }

   /**
    * Records the damage, subtracts it unless invisible, clamps health at 0, and shows the number
    * for 20 ticks. It then forces the hit state, which setAction accepts whatever timer is
    * running.
    */
   public void receiveHit(final byte lastHitDamage) {
      this.game.fullRepaint = true;
      this.lastHitDamage = lastHitDamage;
      if (!this.invisible) {
         this.health -= lastHitDamage;
      }
      if (this.health < 0) {
         this.health = 0;
      }
      this.damageFlashTimer = 20;
      this.setAction(ACTION_HIT);
   }

   public int getPositionX() {
      return this.positionX;
   }

   /**
    * Applies the move, then undoes it if the two fighters would end up more than 120 apart.
    */
   public void shiftPosition(final int n) {
      final int positionX = this.positionX;
      this.positionX += n;
      if (Math.abs(this.game.getRightFighter().getPositionX() - this.game.getLeftFighter().getPositionX()) > 120) {
         this.positionX = positionX;
      }
   }

   public void setPositionX(final int positionX) {
      this.positionX = positionX;
   }

   public int getHeightOffset() {
      return this.heightOffset;
   }

   public int toScreenX(final int n) {
      // World x is halved and centred, and the getScrollOffset value is subtracted from every x.
      return n / 2 + this.game.getWidth() / 2 - this.game.getScrollOffset();
   }

   /**
    * Height is halved and drawn up from GROUND_Y, so height 50 lands at screen y 92 - 25 = 67.
    */
   public int toScreenY(final int n) {
      return CharacterData.GROUND_Y - n / 2;
   }

   public boolean trySuper() {
      // Fires state 12 after more than 20 frames since startSuperCharge, when no effect is in
      // flight, the fighter is standing, and the fighters are over 40 apart or the mode is 4.
      // Restarting the count spaces these at least 21 frames apart.
      if (this.isSuperCharged() && !this.effectActive && this.actionState == ACTION_STAND && (Math.abs(this.game.getRightFighter().getPositionX() - this.game.getLeftFighter().getPositionX()) > 40 || this.game.getGame().getFightIndex() == 4)) {
         this.setAction(ACTION_SUPER);
         this.startSuperCharge();
         return true;
      }
      return false;
   }

   /**
    * Spawns the projectile effectOffsetX ahead of the fighter at effectStartHeight above its
    * height. A nonzero offset gives it sideways speed 10 toward the facing side, and a zero offset
    * gives it upward speed 20.
    */
   public void startEffect() {
      this.effectActive = true;
      this.effectFrame = 0;
      this.effectX = (this.facingRight ? (this.positionX + CharacterData.effectOffsetX[this.characterIndex]) : (this.positionX - CharacterData.effectOffsetX[this.characterIndex]));
      this.effectY = this.heightOffset + CharacterData.effectStartHeight[this.characterIndex];
      this.effectVelocityX = 0;
      this.effectVelocityY = 0;
      if (CharacterData.effectOffsetX[this.characterIndex] > 0) {
         this.effectVelocityX = (this.facingRight ? 10 : -10);
      }
      else {
         this.effectVelocityY = 20;
      }
      this.game.playSound(8);
   }

   /**
    * The silhouette image holds two frames stacked vertically. The clip shows one half-height
    * frame centred on the effect, the image is shifted up by effectFrame halves, and it is drawn
    * mirrored unless the effect moves toward larger x.
    */
   public void paintEffect(final Graphics graphics) {
      if (!this.effectActive) {
         return;
      }
      final int x = this.toScreenX(this.effectX) - this.silhouetteImage.getWidth() / 2;
      final int y = this.toScreenY(this.effectY) - this.silhouetteImage.getHeight() / 4;
      final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      graphics.setClip(x, y, this.silhouetteImage.getWidth(), this.silhouetteImage.getHeight() / 2);
      if (this.effectVelocityX > 0) {
         graphics.drawImage(this.silhouetteImage, x, y - this.silhouetteImage.getHeight() / 2 * this.effectFrame, Graphics.LEFT | Graphics.TOP);
      }
      else {
         directGraphics.drawImage(this.silhouetteImage, x, y - this.silhouetteImage.getHeight() / 2 * this.effectFrame, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
      }
   }

   public void toggleInvisible() {
      this.invisible = !this.invisible;
   }

   public boolean isInvisible() {
      return this.invisible;
   }

   /**
    * Draws a shadow ellipse at screen y 88 unless invisible, then clips to one frame width and
    * shifts the sheet left by the frame's start so only that pose shows.
    */
   public void paint(final Graphics graphics) {
      graphics.setColor(0x996655);
      final int screenX = this.toScreenX(this.positionX);
      final int screenY = this.toScreenY(this.heightOffset);
      final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      int frameWidth = CharacterData.frameOffsets[this.characterIndex][1][this.poseIndex];
      if (this.useSpecialArt) {
         frameWidth = this.game.playersImage.getWidth();
      }
      if (!this.invisible) {
         graphics.fillArc(screenX - frameWidth / 2, 88, frameWidth, 6, 0, 360);
      }
      if (this.useSpecialArt) {
         // playersImage holds eight rows, one per character; drawing it (index + 1) eighths up
         // under a one-eighth clip shows this character's row.
         final Image playersImage = this.game.playersImage;
         graphics.setClip(screenX - frameWidth / 2, screenY - playersImage.getHeight() / 8, frameWidth, playersImage.getHeight() / 8);
         graphics.drawImage(playersImage, screenX - frameWidth / 2, screenY - playersImage.getHeight() / 8 * (this.getCharacterIndex() + 1), Graphics.LEFT | Graphics.TOP);
      }
      else if (this.drawFlags == 0) {
         graphics.setClip(screenX - frameWidth / 2, screenY - this.bodyImage.getHeight(), frameWidth, this.bodyImage.getHeight());
         graphics.drawImage(this.bodyImage, screenX - frameWidth / 2 - CharacterData.frameOffsets[this.characterIndex][0][this.poseIndex], screenY - this.bodyImage.getHeight(), Graphics.LEFT | Graphics.TOP);
      }
      else {
         graphics.setClip(screenX - frameWidth / 2, screenY - this.bodyImage.getHeight(), frameWidth, this.bodyImage.getHeight());
         // In the flipped sheet a frame's start is counted from the right edge: sheet width minus
         // start minus frame width.
         directGraphics.drawImage(this.bodyImage, screenX - frameWidth / 2 - (this.bodyImage.getWidth() - CharacterData.frameOffsets[this.characterIndex][0][this.poseIndex] - CharacterData.frameOffsets[this.characterIndex][1][this.poseIndex]), screenY - this.bodyImage.getHeight(), Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
      }
      graphics.setClip(0, 0, this.game.getWidth(), this.game.getHeight());
      if (this.getLastHitDamage() > 0 && this.game.getGame().getFightIndex() == 0) {
         graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
         graphics.setColor(0);
         // The number is drawn once in black 1 pixel down and right, then again in yellow on top.
         graphics.drawString(String.valueOf(this.getLastHitDamage()), screenX + 1, screenY - this.bodyImage.getHeight() - 6 + 1, Graphics.HCENTER | Graphics.BOTTOM);
         graphics.setColor(0xffff00);
         graphics.drawString(String.valueOf(this.getLastHitDamage()), screenX, screenY - this.bodyImage.getHeight() - 6, Graphics.HCENTER | Graphics.BOTTOM);
      }
   }

   /**
    * Drops both sheets for the garbage collector; loadCharacter must run again before paint,
    * tryHitOpponent or chooseAiAction, which read bodyImage.
    */
   public void releaseImages() {
      this.bodyImage = null;
      this.silhouetteImage = null;
      System.gc();
   }
}
