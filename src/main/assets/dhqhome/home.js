// The home screen: the icons of the app meta (DronaHQ.getHomeScreenIcons), folders opened in
// place, and each icon opened by the app (DronaHQ.navigation).
(function () {
    function call(action, args, ok) {
        cordova.exec(ok || function () {}, function (e) { show('Error: ' + JSON.stringify(e)); },
            'DronaHQ', action, args || []);
    }
    function show(text) { document.getElementById('status').textContent = text; }
    function go(screen, id, type, folderId) { call('navigation', [screen, id || '0', type || '', folderId || '0', '']); }

    function iconButton(icon, folderId) {
        var b = document.createElement('button');
        b.className = 'icon';
        b.textContent = icon.title + (icon.is_new || icon.new_content ? ' (new)' : '');
        b.onclick = function () {
            if (icon.type === 'FOLDER') { render(icon.icons || [], icon.id, icon.title); return; }
            var type = icon.type === 'category' ? 'category' : 'action';
            go('icon', icon.id, type, folderId);
        };
        return b;
    }

    var home = [];
    function render(icons, folderId, title) {
        var list = document.getElementById('icons');
        list.innerHTML = '';
        document.getElementById('title').textContent = title || 'Home';
        document.getElementById('back').style.display = folderId ? '' : 'none';
        icons.forEach(function (icon) { list.appendChild(iconButton(icon, folderId)); });
        show(icons.length ? '' : 'No apps yet.');
    }

    document.addEventListener('deviceready', function () {
        call('getHomeScreenIcons', [], function (r) {
            home = (typeof r === 'string' ? JSON.parse(r) : r).icons || [];
            render(home);
        });
        document.getElementById('back').onclick = function () { render(home); };
        ['inbox', 'Catalogue', 'downloads', 'bookmarks', 'setting', 'about'].forEach(function (s) {
            document.getElementById('nav-' + s).onclick = function () {
                if (s === 'Catalogue') go(s, '0', 'c', '0'); else go(s);
            };
        });
    }, false);
})();
