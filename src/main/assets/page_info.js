(function () {
    var token = document.querySelector('input[name="fb_dtsg"]');
    var me = (document.cookie.match(/c_user=(\d+)/) || [])[1];
    var links = document.querySelectorAll('a[href*="tid="]');
    var mappings = [];
    for (var i = 0; i < links.length; i++) {
        var parts = decodeURIComponent(links[i].href.split('tid=')[1].split('&')[0]).split(':');
        var key = parts[0].replace(/[^0-9]/g, '');
        var other = parts.length > 1 && key === me ? parts[1] : parts[0];
        mappings.push(key + '_' + other.replace(/[^0-9]/g, ''));
    }
    pyno.pageInfo(token ? token.value : '', mappings.join(','));
})()
