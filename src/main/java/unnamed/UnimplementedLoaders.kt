package unnamed

import xyz.gl.goanime.api.AnimeSource

// Sources that getLoader names and whose pages nothing in the app reads: each has the form of
// UnimplementedSource, bound to its own source.
class AnimedaoLoader : UnimplementedSource(AnimeSource.ANIMEDAO)
class Animehd47Loader : UnimplementedSource(AnimeSource.ANIMEHD47)
class AnimeheavenLoader : UnimplementedSource(AnimeSource.ANIMEHEAVEN)
class Site123animesLoader : UnimplementedSource(AnimeSource.SITE_123ANIMES)
class AniwatcherLoader : UnimplementedSource(AnimeSource.ANIWATCHER)
class AnimeultimaLoader : UnimplementedSource(AnimeSource.ANIMEULTIMA)
class AnilistLoader : UnimplementedSource(AnimeSource.ANILIST)

// BESTDUBBEDANIME has a client (BestDubbedAnimeApi) but nothing in the app reads its pages or JSON.
class BestdubbedanimeLoader : UnimplementedSource(AnimeSource.BESTDUBBEDANIME)
