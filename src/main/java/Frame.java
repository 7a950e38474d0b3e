/**
 * Holds the numbers for one animation or sprite frame in package-visible fields that other code
 * reads directly. Each constructor fills a different subset of fields and leaves the rest at their
 * defaults: zero for ints and true for visible. Which fields mean anything therefore depends on
 * the constructor a caller used. Parameter order differs between constructors, so positional
 * arguments must follow the order of the constructor being called.
 */
public class  Frame
{
   int frameX;
   int frameY;
   int imageIndex;
   /**
    * flags, offsetX, pivotX and tileWidth start at zero explicitly, the same value Java gives the
    * other int fields, and keep it unless a constructor sets them.
    */
   int flags = 0;
   int offsetX = 0;
   int pivotX = 0;
   int tileWidth = 0;
   int endIndex;
   int startIndex;
   int count;
   int paletteIndex;
   int mirror;
   int speedX;
   int speedY;
   int duration;
   int strength;
   int repeat;
   int pivotY;
   int colorIndex;
   int delay;
   int alpha;
   int rotation;
   int scale;
   /**
    * Only the seven-argument constructor can make visible false; every other constructor leaves it
    * true.
    */
   boolean visible = true;

   public Frame(
      int frameX,
      int frameY,
      int imageIndex,
      int startIndex,
      int count
      )
   {
      this.frameX = frameX;
      this.frameY = frameY;
      this.imageIndex = imageIndex;
      this.startIndex = startIndex;
      this.count = count;
   }
   public Frame(
      int frameX,
      int frameY,
      int imageIndex,
      int speedX,
      int speedY,
      int strength,
      boolean visible)
   {
      this.frameX = frameX;
      this.frameY = frameY;
      this.imageIndex = imageIndex;
      this.speedX = speedX;
      this.speedY = speedY;
      this.strength = strength;
      this.visible = visible;
   }

   public Frame(
      int frameX,
      int frameY,
      int imageIndex,
      int paletteIndex,
      int mirror,
      int speedX,
      int speedY,
      int duration,
      int flags,
      int offsetX,
      int tileWidth,
      int endIndex,
      int startIndex,
      int count,
      int repeat,
      int pivotY,
      int delay)
   {
      this.frameX = frameX;
      this.frameY = frameY;
      this.imageIndex = imageIndex;
      this.flags = flags;
      this.offsetX = offsetX;
      this.tileWidth = tileWidth;
      this.endIndex = endIndex;
      this.startIndex = startIndex;
      this.count = count;
      this.paletteIndex = paletteIndex;
      this.mirror = mirror;
      this.speedX = speedX;
      this.speedY = speedY;
      this.duration = duration;
      this.repeat = repeat;
      this.pivotY = pivotY;
      this.delay = delay;
   }
   /**
    * alpha is set only by this constructor, while paletteIndex, mirror, flags, offsetX, pivotY and
    * delay stay zero.
    */
   public Frame(
      int frameX,
      int frameY,
      int imageIndex,
      int speedX,
      int speedY,
      int duration,
      int tileWidth,
      int endIndex,
      int startIndex,
      int count,
      int repeat,
      int alpha)
   {
      this.frameX = frameX;
      this.frameY = frameY;
      this.imageIndex = imageIndex;
      this.tileWidth = tileWidth;
      this.endIndex = endIndex;
      this.startIndex = startIndex;
      this.count = count;
      this.speedX = speedX;
      this.speedY = speedY;
      this.duration = duration;
      this.repeat = repeat;
      this.alpha = alpha;
   }

   /**
    * frameX is not a parameter here, so frames built this way keep frameX at 0; this is the only
    * constructor that sets pivotX, rotation and scale, and it takes count before startIndex.
    */
   public Frame(
         int frameY,
         int imageIndex,
         int count,
         int startIndex,
         int duration,
         int offsetX,
         int pivotX,
         int tileWidth,
         int rotation,
         int scale
         )
   {
      this.frameY = frameY;
      this.imageIndex = imageIndex;
      this.offsetX = offsetX;
      this.tileWidth = tileWidth;
      this.startIndex = startIndex;
      this.count = count;
      this.duration = duration;
      this.rotation = rotation;
      this.scale = scale;
      this.pivotX =pivotX;
   }

}
