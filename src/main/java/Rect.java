/**
 * Stores an integer rectangle as an x, y origin plus width and height, all filled by the
 * constructor.
 */
class Rect{
	int x;
	int y;
	int width;
	int height;
	Rect(int _x , int _y , int _w , int _h)
	{
		x = _x;
		y = _y;
		width = _w;
		height = _h;
	}
}
